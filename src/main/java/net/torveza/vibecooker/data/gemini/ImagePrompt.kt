package net.torveza.vibecooker.data.gemini

import net.torveza.vibecooker.domain.GeneratedRecipe

/**
 * Builds a text-to-image prompt from a [GeneratedRecipe]: its name, cuisine, description and up
 * to [MAX_INGREDIENTS] ingredients.
 * Pure function — no side effects.
 */
object ImagePrompt {

    /**
     * Blank entries are dropped before this cap, so up to 8 non-blank ingredients appear.
     */
    private const val MAX_INGREDIENTS = 8

    private const val NO_TEXT = "No text, no watermark."

    fun build(recipe: GeneratedRecipe): String {
        // For example, a cuisine of " Thai " becomes ", a Thai dish.", giving "of Pad Thai, a Thai
        // dish.", and a blank cuisine gives "of Pad Thai.".
        val cuisine = recipe.recipeCuisine.trim()
            .takeIf(String::isNotEmpty)
            ?.let { ", a $it dish." } ?: "."

        val ingredients = recipe.recipeIngredient
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(MAX_INGREDIENTS)

        return buildString {
            append("Professional overhead food photograph of ")
            append(recipe.name.trim())
            append(cuisine)
            append(" ")
            append(recipe.description.trim())
            append(
                " Beautifully plated and garnished, natural soft lighting, " +
                    "shallow depth of field, rustic table setting, appetizing and photorealistic, high detail.",
            )
            // The whole section is left out when no non-blank ingredient remains.
            if (ingredients.isNotEmpty()) {
                append(" Key ingredients: ")
                append(ingredients.joinToString(", "))
                append(".")
            }
            append(" $NO_TEXT")
        }
    }
}
