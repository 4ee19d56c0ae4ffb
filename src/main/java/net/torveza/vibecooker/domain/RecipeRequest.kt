/*
 * Bundles four text inputs, each defaulting to an empty string.
 */
package net.torveza.vibecooker.domain

data class RecipeRequest(
    val freeText: String = "",
    val cuisine: String = "",
    val ingredients: String = "",
    val servings: String = "",
) {
    /**
     * True only when every field is blank, so whitespace-only input counts as empty.
     */
    val isEmpty get() = freeText.isBlank() && cuisine.isBlank() &&
            ingredients.isBlank() && servings.isBlank()
}
