package net.torveza.vibecooker.ui.generate

import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.domain.RecipeRequest

/** UI state for the "Generate" screen. */
data class GenerateUiState(
    val request: RecipeRequest = RecipeRequest(),
    /** Whether the optional-fields area below the main request field is expanded. */
    val optionsExpanded: Boolean = false,
    val isGenerating: Boolean = false,
    /** Set when Generate is pressed while [RecipeRequest.isEmpty] — the required-field error. */
    val requestEmpty: Boolean = false,
    /** A generation failure; null when the last attempt succeeded or none was made. */
    val failure: GeminiFailure? = null,
    /** Set once a recipe has been generated; cleared by [GenerateViewModel.consumeGenerated]
     *  so it fires only once. */
    val generated: Boolean = false,
)
