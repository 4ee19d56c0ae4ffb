package net.torveza.vibecooker.data

import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.RecipeRequest

/**
 * The in-progress recipe: the user's [request] and the AI-[recipe] generated from it, plus the
 * Mealie outcome once saved ([publishedSlug] + [publishedName]).
 *
 * [photoInMealie] records the image outcome: `null` = not recorded yet, `true` = an image was
 * attached, `false` = the image upload did not succeed.
 */
data class Draft(
    val request: RecipeRequest,
    val recipe: GeneratedRecipe,
    val publishedSlug: String? = null,
    val publishedName: String? = null,
    val photoInMealie: Boolean? = null,
)
