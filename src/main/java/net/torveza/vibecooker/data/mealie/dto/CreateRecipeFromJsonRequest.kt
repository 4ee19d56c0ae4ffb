/*
 * Serializable request wrapping recipe data as a string; both include flags default to true.
 */
package net.torveza.vibecooker.data.mealie.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateRecipeFromJsonRequest(
    val includeTags: Boolean = true,
    val includeCategories: Boolean = true,
    val data: String,
)
