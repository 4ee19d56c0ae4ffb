/*
 * Holds one candidate's content for kotlinx serialization, which decodes to null when the field is
 * absent.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImageCandidate(
    val content: ImageCandidateContent? = null,
)
