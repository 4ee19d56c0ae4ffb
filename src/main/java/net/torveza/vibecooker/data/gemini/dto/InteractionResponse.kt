/*
 * Serializable response holding the interaction steps; a missing steps field decodes as an empty
 * list.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class InteractionResponse(
    val steps: List<InteractionStep> = emptyList()
)
