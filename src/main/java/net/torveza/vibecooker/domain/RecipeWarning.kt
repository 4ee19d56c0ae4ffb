/*
 * Models each kind of recipe warning, where field-level kinds carry the field name and durations
 * also carry the rejected value.
 */
package net.torveza.vibecooker.domain

sealed interface RecipeWarning {
    data class MissingField(val field: String) : RecipeWarning
    data object NoIngredients : RecipeWarning
    data object NoInstructions : RecipeWarning
    data class NotIsoDuration(val field: String, val value: String) : RecipeWarning
}
