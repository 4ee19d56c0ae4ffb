package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

/** Text part for the Gemini image generation API. */
@Serializable
data class ImagePart(
    val text: String,
)
