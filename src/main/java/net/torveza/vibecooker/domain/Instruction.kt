/*
 * Holds one recipe step as a serializable pair of name and text.
 */
package net.torveza.vibecooker.domain

import kotlinx.serialization.Serializable

@Serializable
data class Instruction(
    val name: String,
    val text: String,
)
