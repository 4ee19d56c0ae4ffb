package net.torveza.vibecooker.domain

/**
 * Raw image bytes plus the MIME type describing them.
 */
class GeneratedImage(
    val bytes: ByteArray,
    val mimeType: String,
) {
    /** The MIME type stripped of any parameters (e.g. `; charset=...`) and lowercased. */
    val canonicalMimeType: String
        get() = mimeType.substringBefore(';').trim().lowercase()

    /** The file extension matching [canonicalMimeType], or `null` if the type is unsupported. */
    val extension: String?
        get() = EXTENSION_BY_MIME[canonicalMimeType]

    private companion object {
        /**
         * Keys must be lowercase and parameter-free because lookup goes through canonicalMimeType;
         * `Image/PNG; x=1` finds `png`, and the nonstandard `image/jpg` still maps to `jpg`.
         */
        val EXTENSION_BY_MIME = mapOf(
            "image/jpeg" to "jpg",
            "image/jpg" to "jpg",
            "image/png" to "png",
            "image/webp" to "webp",
        )
    }
}
