/*
 * Serializable request naming a model, its input text and a response format, which is written
 * under the key response_format.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InteractionRequest(
    val model: String,
    val input: String,
    @SerialName("response_format")
    val responseFormat: ResponseFormat
)
