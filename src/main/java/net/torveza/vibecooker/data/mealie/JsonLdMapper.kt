package net.torveza.vibecooker.data.mealie

import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import net.torveza.vibecooker.domain.GeneratedRecipe

/** Maps a [GeneratedRecipe], whose field names are schema.org's, to one schema.org Recipe. */
object JsonLdMapper {
    /**
     * The recipe as a JSON-LD document string. The [disclaimer] follows the description, so it
     * travels with the recipe's text. Blank ingredient rows and blank steps are left out.
     */
    fun toJsonLdString(recipe: GeneratedRecipe, disclaimer: String): String = buildJsonObject {
        put("@context", "https://schema.org")
        put("@type", "Recipe")
        put("name", recipe.name.trim())
        put(
            "description",
            listOf(recipe.description.trim(), disclaimer.trim()).filter { it.isNotEmpty() }.joinToString("\n\n"),
        )
        put("recipeCategory", recipe.recipeCategory)
        put("recipeCuisine", recipe.recipeCuisine)
        put("keywords", recipe.keywords)
        put("recipeYield", recipe.recipeYield)
        put("prepTime", recipe.prepTime)
        put("cookTime", recipe.cookTime)
        put("totalTime", recipe.totalTime)
        putJsonArray("recipeIngredient") {
            recipe.recipeIngredient.filter { it.isNotBlank() }.forEach { add(it.trim()) }
        }
        putJsonArray("recipeInstructions") {
            recipe.recipeInstructions.filter { it.name.isNotBlank() || it.text.isNotBlank() }.forEach { step ->
                addJsonObject {
                    put("@type", "HowToStep")
                    put("name", step.name)
                    put("text", step.text)
                }
            }
        }
    }.toString()
}
