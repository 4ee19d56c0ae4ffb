/*
 * Serializable user record whose id, username and email are all optional, defaulting to null.
 */
package net.torveza.vibecooker.data.mealie.dto

import kotlinx.serialization.Serializable

@Serializable
data class MealieUserDto(
    val id: String? = null,
    val username: String? = null,
    val email: String? = null,
)
