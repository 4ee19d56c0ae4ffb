package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

/** Response from the Gemini image generation API. */
@Serializable
data class ImageGenerationResponse(
    val candidates: List<ImageCandidate> = emptyList(),
)
