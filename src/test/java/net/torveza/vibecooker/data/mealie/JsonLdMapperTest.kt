/*
 * Checks that JsonLdMapper turns a recipe and a disclaimer into a schema.org Recipe in JSON-LD.
 * The comparison uses parsed JSON, so key order and spacing do not matter.
 */
package net.torveza.vibecooker.data.mealie

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import net.torveza.vibecooker.domain.Instruction
import net.torveza.vibecooker.pancakes
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonLdMapperTest {

    /**
     * Padded text and blank rows test trimming. Blank ingredients are dropped, and a step is
     * dropped only when both its name and its text are blank.
     */
    private val recipe = pancakes.copy(
        description = " Fluffy. ",
        recipeIngredient = listOf(" 2 eggs ", "  ", "salt"),
        recipeInstructions = listOf(Instruction("Mix", "Mix it."), Instruction(" ", ""), Instruction("", "Fry.")),
    )

    private fun map(disclaimer: String) =
        Json.parseToJsonElement(JsonLdMapper.toJsonLdString(recipe, disclaimer)).jsonObject

    @Test fun schemaOrgRecipeWithDisclaimerAndNonBlankRows() {
        val expected = """
            {"@context": "https://schema.org", "@type": "Recipe", "name": "Pancakes",
             "description": "Fluffy.\n\nMade by AI.", "recipeCategory": "Breakfast", "recipeCuisine": "American",
             "keywords": "sweet", "recipeYield": "4 servings", "prepTime": "PT10M", "cookTime": "PT20M",
             "totalTime": "PT30M", "recipeIngredient": ["2 eggs", "salt"],
             "recipeInstructions": [{"@type": "HowToStep", "name": "Mix", "text": "Mix it."},
                                    {"@type": "HowToStep", "name": "", "text": "Fry."}]}
        """
        // The trimmed disclaimer is added to the description after a blank line; a blank
        // disclaimer leaves the description as it is.
        assertEquals(Json.parseToJsonElement(expected), map(" Made by AI. "))
        assertEquals(JsonPrimitive("Fluffy."), map("  ")["description"])
    }
}
