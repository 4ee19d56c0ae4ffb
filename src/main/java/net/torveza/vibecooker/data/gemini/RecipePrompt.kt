package net.torveza.vibecooker.data.gemini

import net.torveza.vibecooker.domain.RecipeRequest

/**
 * Builds the system instruction and the per-request prompt for recipe generation.
 *
 * The system instruction turns the model into a recipe developer and asks for JSON matching
 * the response schema. The four optional [RecipeRequest] inputs are appended to the prompt
 * only when filled.
 */
object RecipePrompt {
    /** The recipe-developer persona and structural guidance sent as the system instruction. */
    const val SYSTEM_INSTRUCTION: String =
        "You are a recipe developer. Produce one complete, practical recipe that a home cook can follow. Use realistic quantities with units, list ingredients one per entry, and give the steps in order. Express prepTime, cookTime and totalTime as ISO 8601 durations such as PT20M or PT1H30M. Return only the JSON described by the response schema."

    /**
     * Builds the prompt text for a single generation from the user's [request].
     *
     * @param request the optional cooking inputs
     * @return the prompt text: the system instruction followed by the filled inputs
     */
    fun build(request: RecipeRequest): String {
        // The system instruction is repeated at the head of the prompt text, not only sent
        // separately.
        val sections = mutableListOf(SYSTEM_INSTRUCTION)
        val detail = mutableListOf<String>()
        // Each input is trimmed and dropped when empty. The lines keep this fixed order: cuisine,
        // ingredients, servings, free text.
        request.cuisine.trim().ifEmpty { null }?.let { detail += "Cuisine: $it" }
        request.ingredients.trim().ifEmpty { null }?.let { detail += "Ingredients to use: $it" }
        request.servings.trim().ifEmpty { null }?.let { detail += "Servings: $it" }
        request.freeText.trim().ifEmpty { null }?.let { detail += "Request: $it" }
        // The detail section is appended even when empty. With all four inputs blank, the prompt
        // is the instruction followed by two newlines. With only cuisine " Thai ", it ends with
        // "\n\nCuisine: Thai".
        sections += detail.joinToString("\n")
        return sections.joinToString("\n\n")
    }
}
