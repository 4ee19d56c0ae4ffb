/*
 * Serializable wrapper holding one content entry's list of ImagePart values.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageContent(
    val parts: List<ImagePart>
)
