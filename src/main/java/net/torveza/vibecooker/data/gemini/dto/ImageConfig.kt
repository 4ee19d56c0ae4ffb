/*
 * Carries aspect ratio and size settings for images; when decoding, fields left out fall back to
 * "4:3" and "1K".
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageConfig(
    val aspectRatio: String = "4:3",
    val imageSize: String = "1K",
)
