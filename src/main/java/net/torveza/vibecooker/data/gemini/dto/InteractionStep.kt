/*
 * Serializable step with an optional type and a StepContent list that defaults to empty when the
 * key is absent.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class InteractionStep(val type: String? = null, val content: List<StepContent> = emptyList())
