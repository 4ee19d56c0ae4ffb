package net.torveza.vibecooker.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.RecipeRequest

/**
 * In-process holder for the current [Draft]. No persistence: the draft lives only as long as the
 * process.
 */
class DraftStore {

    private val _draft = MutableStateFlow<Draft?>(null)
    val draft: StateFlow<Draft?> = _draft.asStateFlow()

    /**
     * Starts a fresh Draft, so any earlier publish or photo outcome is dropped.
     */
    fun set(request: RecipeRequest, recipe: GeneratedRecipe) {
        _draft.value = Draft(request = request, recipe = recipe)
    }

    fun markPublished(slug: String, name: String) {
        // With no current draft the value stays null and the outcome is not recorded.
        _draft.value = _draft.value?.copy(publishedSlug = slug, publishedName = name)
    }

    /** Records whether the image upload succeeded. */
    fun markPhotoOutcome(attached: Boolean) {
        _draft.value = _draft.value?.copy(photoInMealie = attached)
    }

    fun clear() {
        _draft.value = null
    }
}
