package net.torveza.vibecooker.data.mealie

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** The one form in which Mealie URLs are stored and compared. */
object UrlNormalizer {
    /**
     * The trimmed URL in OkHttp's canonical form without a trailing slash, or null unless it is an
     * http or https URL with a host.
     */
    fun normalize(url: String): String? =
        url.trim().toHttpUrlOrNull()?.toString()?.trimEnd('/')

    /** True for an http URL, which would send the token in cleartext. */
    fun isCleartext(url: String): Boolean = url.trim().startsWith("http://", ignoreCase = true)
}
