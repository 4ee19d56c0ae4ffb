/*
 * Wraps a candidate's list of response parts; a missing parts field decodes as an empty list.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageCandidateContent(
    val parts: List<ImageResponsePart> = emptyList(),
)
