/*
 * One content part whose type and text both default to null when missing.
 */
package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.Serializable

@Serializable
data class StepContent(val type: String? = null, val text: String? = null)
