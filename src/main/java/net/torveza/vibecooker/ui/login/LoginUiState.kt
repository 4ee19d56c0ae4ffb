package net.torveza.vibecooker.ui.login

import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.UrlNormalizer

/**
 * Immutable form state. A URL edit that normalizes to the verified value still matches the probed
 * pair, but any token change does not, and a URL that fails normalization never matches.
 */
data class LoginUiState(
    val url: String = "",
    val mealieToken: String = "",
    val geminiKey: String = "",
    val isChecking: Boolean = false,
    val urlInvalid: Boolean = false,
    val fieldsMissing: Boolean = false,
    val failure: MealieFailure? = null,
    /** Set only after the verified credentials are persisted. */
    val done: Boolean = false,
    /** A verification finished but an input changed meanwhile; submit again. */
    val staleAfterEdit: Boolean = false,
) {
    /** True when the URL would send the bearer token in cleartext — warn before submitting. */
    val urlIsCleartext: Boolean get() = UrlNormalizer.isCleartext(url)

    /** True while (url, token) are still the pair that was verified. */
    fun matchesProbed(probedUrl: String, probedToken: String): Boolean =
        UrlNormalizer.normalize(url) == probedUrl && mealieToken == probedToken
}
