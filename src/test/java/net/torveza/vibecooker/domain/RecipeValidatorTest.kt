/*
 * Checks RecipeValidator.warnings against copies of the shared pancakes fixture that change only
 * the fields under test, so any warning comes from those changes. The tests fix which fields are
 * required, that whitespace counts as blank, that a list warns only when no entry has content, and
 * that only filled durations are checked for ISO form.
 */
package net.torveza.vibecooker.domain

import net.torveza.vibecooker.domain.RecipeWarning.MissingField
import net.torveza.vibecooker.domain.RecipeWarning.NoIngredients
import net.torveza.vibecooker.domain.RecipeWarning.NoInstructions
import net.torveza.vibecooker.domain.RecipeWarning.NotIsoDuration
import net.torveza.vibecooker.pancakes
import org.junit.Assert.assertEquals
import org.junit.Test

class RecipeValidatorTest {

    private fun warnings(recipe: GeneratedRecipe) = RecipeValidator.warnings(recipe)

    @Test fun blankRequiredFieldsAreNamed() {
        // keywords is blanked too but expected nowhere, so it is not required; the expected list
        // also fixes the order of the warnings: name, description, recipeCategory, recipeYield.
        val recipe = pancakes.copy(name = "", description = " ", recipeCategory = "", recipeYield = "\t", keywords = "")
        assertEquals(
            listOf("name", "description", "recipeCategory", "recipeYield").map(::MissingField),
            warnings(recipe),
        )
    }

    @Test fun emptyOrAllBlankListsWarn() {
        assertEquals(listOf(NoIngredients), warnings(pancakes.copy(recipeIngredient = emptyList())))
        assertEquals(listOf(NoIngredients), warnings(pancakes.copy(recipeIngredient = listOf("", " "))))
        // One non-blank entry among blank ones is enough to clear NoIngredients.
        assertEquals(emptyList<RecipeWarning>(), warnings(pancakes.copy(recipeIngredient = listOf("", "salt"))))

        val blank = listOf(Instruction("", " "), Instruction(" ", ""))
        assertEquals(listOf(NoInstructions), warnings(pancakes.copy(recipeInstructions = blank)))
        // A step counts when either its name or its text is filled.
        listOf(Instruction("Mix", ""), Instruction("", "Stir.")).forEach {
            assertEquals(emptyList<RecipeWarning>(), warnings(pancakes.copy(recipeInstructions = blank + it)))
        }
    }

    @Test fun onlyFilledNonIsoDurationsWarn() {
        // The empty prepTime is skipped and PT20M passes, so only totalTime is reported, carrying
        // both the field name and its raw value "15 min".
        val recipe = pancakes.copy(prepTime = "", cookTime = "PT20M", totalTime = "15 min")
        assertEquals(listOf(NotIsoDuration("totalTime", "15 min")), warnings(recipe))
    }
}
