/*
 * Checks the text that RecipePrompt and ImagePrompt build from a request or recipe: which fields
 * appear, in what order, and how blank values and extra ingredients are dropped.
 */
package net.torveza.vibecooker.data.gemini

import net.torveza.vibecooker.domain.RecipeRequest
import net.torveza.vibecooker.pancakes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PromptsTest {

    @Test fun recipePromptListsFilledInputsInFixedOrder() {
        // Each field is trimmed and added after the system instruction and a blank line, in the
        // order cuisine, ingredients, servings, then the free-text request.
        val all = RecipeRequest(freeText = " soup ", cuisine = " Thai ", ingredients = " tofu ", servings = " 4 ")
        assertEquals(
            RecipePrompt.SYSTEM_INSTRUCTION + "\n\nCuisine: Thai\nIngredients to use: tofu\nServings: 4\nRequest: soup",
            RecipePrompt.build(all),
        )
        // A blank field, such as the cuisine here, leaves out its whole line.
        val some = RecipeRequest(freeText = "soup", cuisine = "  ", servings = "2")
        assertEquals(RecipePrompt.SYSTEM_INSTRUCTION + "\n\nServings: 2\nRequest: soup", RecipePrompt.build(some))
    }

    @Test fun imagePromptNamesCuisineAndUpToEightIngredients() {
        // A cuisine adds ", a Thai dish" after the name; a blank cuisine leaves just the name
        // before the description.
        val thai = ImagePrompt.build(pancakes.copy(recipeCuisine = " Thai "))
        assertTrue(thai.contains("of Pancakes, a Thai dish. Fluffy."))
        val noCuisine = ImagePrompt.build(pancakes.copy(recipeCuisine = " "))
        assertTrue(noCuisine.startsWith("Professional overhead food photograph of Pancakes. Fluffy."))

        // Blank entries are skipped before the limit is applied. Of these eleven entries, two are
        // blank, so i1 to i8 are kept and i9 is dropped.
        val ingredients = listOf(" ", "i1", "", "i2", "i3", "i4", "i5", "i6", "i7", "i8", "i9")
        val prompt = ImagePrompt.build(pancakes.copy(recipeIngredient = ingredients))
        assertTrue(prompt.endsWith(" Key ingredients: i1, i2, i3, i4, i5, i6, i7, i8. No text, no watermark."))

        // With no non-blank ingredients, the Key ingredients sentence is left out entirely.
        val none = ImagePrompt.build(pancakes.copy(recipeIngredient = listOf("", " ")))
        assertFalse(none.contains("Key ingredients"))
        assertTrue(none.endsWith("high detail. No text, no watermark."))
    }
}
