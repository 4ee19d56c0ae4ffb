/*
 * Holds generation settings; kotlinx omits the default image-and-text modalities from JSON unless
 * encodeDefaults is enabled.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageGenerationConfig(
    val responseModalities: List<String> = listOf("IMAGE", "TEXT"),
    val imageConfig: ImageConfig
)
