/*
 * Describes one immutable snapshot of the recipe review screen: the draft recipe and its
 * validation warnings, progress flags for publishing, regenerating and the preview image, the last
 * failure from each backend, and flags for the four confirmation dialogs.
 */
package net.torveza.vibecooker.ui.review

import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.RecipeWarning

/**
 * Every field has a default, so ReviewUiState() is an empty screen. ingredientIds and stepIds stay
 * the same length as the recipe's lists, and nextRowId stays above every id handed out.
 */
data class ReviewUiState(
    val recipe: GeneratedRecipe? = null,
    val warnings: List<RecipeWarning> = emptyList(),
    val isPublishing: Boolean = false,
    val isRegenerating: Boolean = false,
    val publishedSlug: String? = null,
    val publishedName: String? = null,
    val mealieFailure: MealieFailure? = null,
    val geminiFailure: GeminiFailure? = null,
    // Stable row ids, index-parallel to recipe.recipeIngredient / recipe.recipeInstructions.
    val ingredientIds: List<Long> = emptyList(),
    val stepIds: List<Long> = emptyList(),
    val nextRowId: Long = 0L,
    // AI preview image.
    val image: GeneratedImage? = null,
    val isGeneratingImage: Boolean = false,
    val imageFailure: GeminiFailure? = null,
    val imageUploaded: Boolean = false,
    val isUploadingImage: Boolean = false,
    // Tri-state: null while unknown, otherwise whether Mealie has a photo recorded.
    val recordedPhotoInMealie: Boolean? = null,
    val confirmingDiscard: Boolean = false,
    val confirmingLeaveMidPublish: Boolean = false,
    val confirmingStartNew: Boolean = false,
    val confirmingLeaveWithPhoto: Boolean = false,
)
