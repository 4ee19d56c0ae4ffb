/*
 * Serializable root object pairing content entries with their generation settings.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageGenerationRequest(
    val contents: List<ImageContent>,
    val generationConfig: ImageGenerationConfig
)
