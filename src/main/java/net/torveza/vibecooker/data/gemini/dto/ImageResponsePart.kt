package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

/** A part in a Gemini image generation response. */
@Serializable
data class ImageResponsePart(
    val inlineData: InlineData? = null,
    val text: String? = null,
)
