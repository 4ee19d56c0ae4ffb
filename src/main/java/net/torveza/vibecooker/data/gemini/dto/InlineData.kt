/*
 * Serializable pair of MIME type and data string; either field absent from input decodes as null.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class InlineData(
    val mimeType: String? = null,
    val data: String? = null
)
