/*
 * Checks a generated recipe and collects non-fatal warnings instead of rejecting it. It flags
 * blank text fields, missing ingredients or steps, and times not in ISO 8601 duration form.
 * Warnings are returned in the order the checks run.
 */
package net.torveza.vibecooker.domain

object RecipeValidator {

    private const val ISO_DURATION_PREFIX = "PT"

    fun warnings(recipe: GeneratedRecipe): List<RecipeWarning> {
        val warnings = mutableListOf<RecipeWarning>()

        mapOf(
            "name" to recipe.name,
            "description" to recipe.description,
            "recipeCategory" to recipe.recipeCategory,
            "recipeYield" to recipe.recipeYield,
        ).forEach { (field, value) ->
            if (value.isBlank()) warnings.add(RecipeWarning.MissingField(field))
        }

        // An empty list also triggers this, because all returns true when there are no elements.
        if (recipe.recipeIngredient.all { it.isBlank() }) warnings.add(RecipeWarning.NoIngredients)

        if (recipe.recipeInstructions.all { it.name.isBlank() && it.text.isBlank() }) {
            warnings.add(RecipeWarning.NoInstructions)
        }

        // Blank times are allowed, but others must start with PT, so "PT30M" passes and "30 min"
        // is flagged.
        mapOf(
            "prepTime" to recipe.prepTime,
            "cookTime" to recipe.cookTime,
            "totalTime" to recipe.totalTime,
        ).forEach { (field, value) ->
            if (value.isNotBlank() && !value.startsWith(ISO_DURATION_PREFIX)) {
                warnings.add(RecipeWarning.NotIsoDuration(field, value))
            }
        }

        return warnings
    }
}
