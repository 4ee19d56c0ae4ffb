/*
 * Builds a JSON schema for the recipe response once, when the object is first used: nine described
 * string fields, an array of ingredient strings and an array of step objects. Each string field
 * comes from describedString, which pairs the string type with a description. Every top-level
 * property and both step properties are listed as required, so a response must fill all of them.
 */
package net.torveza.vibecooker.data.gemini

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The JSON schema describing the structured recipe response expected from Gemini.
 *
 * Its field names follow schema.org/Recipe.
 */
object RecipeSchema {
    /**
     * Built eagerly on first access to RecipeSchema, and every later read returns the same
     * JsonObject instance.
     */
    val json: JsonObject =
        buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                put("name", describedString("The dish name, without a leading article."))
                put("description", describedString("Two or three appetising sentences."))
                put("recipeCategory", describedString("A single course, e.g. 'Main Course'."))
                put("recipeCuisine", describedString("A single cuisine, e.g. 'Italian'."))
                put("keywords", describedString("Comma-separated keywords, no leading '#'."))
                put("recipeYield", describedString("Servings, e.g. '4 servings'."))
                put("prepTime", describedString("Preparation time as an ISO 8601 duration, e.g. 'PT20M'."))
                put("cookTime", describedString("Cooking time as an ISO 8601 duration, e.g. 'PT40M'."))
                put("totalTime", describedString("Total time as an ISO 8601 duration, e.g. 'PT1H'."))
                // Ingredients are a flat array of strings, so quantity and unit live inside each
                // entry rather than in separate fields.
                putJsonObject("recipeIngredient") {
                    put("type", "array")
                    put("description", "One ingredient per entry, including quantity and unit.")
                    putJsonObject("items") { put("type", "string") }
                }
                putJsonObject("recipeInstructions") {
                    put("type", "array")
                    put("description", "The steps, in order.")
                    // Each step is an object with its own properties and required list under
                    // items, so the constraint applies to every element of the array.
                    putJsonObject("items") {
                        put("type", "object")
                        putJsonObject("properties") {
                            put("name", describedString("A short step label, e.g. 'Sear the chicken'."))
                            put("text", describedString("The full instruction for this step."))
                        }
                        putJsonArray("required") {
                            add("name")
                            add("text")
                        }
                    }
                }
            }
            // Names all eleven top-level properties; a property added above but not listed here
            // would become optional.
            putJsonArray("required") {
                listOf(
                    "name",
                    "description",
                    "recipeCategory",
                    "recipeCuisine",
                    "keywords",
                    "recipeYield",
                    "prepTime",
                    "cookTime",
                    "totalTime",
                    "recipeIngredient",
                    "recipeInstructions",
                ).forEach { add(it) }
            }
        }

    /**
     * Returns an object with exactly two keys; for example, describedString("x") gives
     * {"type":"string","description":"x"}.
     */
    private fun describedString(description: String): JsonObject =
        buildJsonObject {
            put("type", "string")
            put("description", description)
        }
}
