/*
 * Holds the review screen's state in one MutableStateFlow, seeded once from the draft store's
 * current draft and exposed read-only as state. Field and row edits all pass through editRows,
 * which revalidates the recipe and clears the Mealie and Gemini failures. publish, regenerate and
 * generateImage each check in-flight flags, set their busy flag before launching in
 * viewModelScope, and clear it once the call returns or throws a non-cancellation error. A
 * successful publish records the slug in the draft store and, when an image exists, uploads it
 * through uploadAndRecord, which retryImageUpload also uses. Row ids come from the shared
 * nextRowId counter and are renumbered whenever the whole recipe is replaced.
 */
package net.torveza.vibecooker.ui.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torveza.vibecooker.data.DraftStore
import net.torveza.vibecooker.data.RecipeRepository
import net.torveza.vibecooker.data.gemini.GeminiException
import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.Instruction
import net.torveza.vibecooker.domain.RecipeRequest
import net.torveza.vibecooker.domain.RecipeValidator

class ReviewViewModel(
    private val repository: RecipeRepository,
    private val draftStore: DraftStore,
) : ViewModel() {

    /**
     * Read once at construction, and regenerate reuses it. With no draft, a default
     * RecipeRequest() is used.
     */
    private val request: RecipeRequest = draftStore.draft.value?.request
        ?: RecipeRequest()

    /**
     * The flow is seeded from the draft present now and is not re-read from draftStore later.
     * Example: a draft with 3 ingredients and 2 steps gives ingredientIds [0, 1, 2], stepIds [3,
     * 4] and nextRowId 5.
     */
    private val _state = MutableStateFlow(
        draftStore.draft.value.let { draft ->
            val recipe = draft?.recipe
            ReviewUiState(
                recipe = recipe,
                warnings = recipe
                    ?.let { RecipeValidator.warnings(it) }
                    ?: emptyList(),
                publishedSlug = draft?.publishedSlug,
                publishedName = draft?.publishedName,
                recordedPhotoInMealie = draft?.photoInMealie,
            ).withFreshRowIds()
        }
    )
    val state: StateFlow<ReviewUiState> = _state.asStateFlow()

    /**
     * Holds only the latest generateImage coroutine, which regenerate, startNew and
     * cancelImageGeneration cancel. Upload coroutines are not kept here.
     */
    private var imageJob: Job? = null

    /**
     * Field edit that leaves row ids alone. It still passes through editRows, so warnings are
     * recomputed and both failures cleared.
     */
    private fun edit(change: (GeneratedRecipe) -> GeneratedRecipe) = editRows { state, r ->
        state.copy(recipe = change(r))
    }

    // Edits that ripple: apply a row-aware transform, then revalidate from the
    // updated recipe and clear stale errors (edit() shares this path).
    private fun editRows(
        change: (ReviewUiState, GeneratedRecipe) -> ReviewUiState
    ) = _state.update { state ->
        val r = state.recipe ?: return@update state
        // With no recipe, every edit is a no-op. If the transform leaves the recipe null, the
        // prior state is kept instead of the transform's result.
        change(state, r).let { updated ->
            updated.recipe
                ?.let {
                    updated.copy(
                        warnings = RecipeValidator.warnings(it),
                        mealieFailure = null,
                        geminiFailure = null,
                    )
                }
                ?: state
        }
    }

    fun onNameChange(value: String) = edit { it.copy(name = value) }
    fun onDescriptionChange(value: String) = edit { it.copy(description = value) }
    fun onCategoryChange(value: String) = edit { it.copy(recipeCategory = value) }
    fun onCuisineChange(value: String) = edit { it.copy(recipeCuisine = value) }
    fun onKeywordsChange(value: String) = edit { it.copy(keywords = value) }
    fun onYieldChange(value: String) = edit { it.copy(recipeYield = value) }
    fun onPrepTimeChange(value: String) = edit { it.copy(prepTime = value) }
    fun onCookTimeChange(value: String) = edit { it.copy(cookTime = value) }
    fun onTotalTimeChange(value: String) = edit { it.copy(totalTime = value) }

    fun updateIngredient(index: Int, value: String) = edit { r ->
        if (index !in r.recipeIngredient.indices) return@edit r
        val list = r.recipeIngredient.toMutableList().also { it[index] = value }
        r.copy(recipeIngredient = list)
    }

    /**
     * A new row takes nextRowId and bumps it, so ids are never reused. Example: ids [0, 1, 2] with
     * nextRowId 5 become [0, 1, 2, 5] and nextRowId 6.
     */
    fun addIngredient() = editRows { state, r ->
        state.copy(
            recipe = r.copy(recipeIngredient = r.recipeIngredient + ""),
            ingredientIds = state.ingredientIds + state.nextRowId,
            nextRowId = state.nextRowId + 1,
        )
    }

    fun removeIngredient(index: Int) = editRows { state, r ->
        if (index !in r.recipeIngredient.indices) return@editRows state
        val list = r.recipeIngredient.toMutableList().also { it.removeAt(index) }
        // The same index is removed from the recipe and from ingredientIds, so the two stay
        // index-parallel. nextRowId is not lowered.
        state.copy(
            recipe = r.copy(recipeIngredient = list),
            ingredientIds = state.ingredientIds.toMutableList().also { it.removeAt(index) },
        )
    }

    fun updateStep(index: Int, name: String, text: String) = edit { r ->
        if (index !in r.recipeInstructions.indices) return@edit r
        val list = r.recipeInstructions.toMutableList()
            .also { it[index] = Instruction(name = name, text = text) }
        r.copy(recipeInstructions = list)
    }

    /**
     * Draws from the same counter as addIngredient, so step ids never collide with ingredient ids.
     */
    fun addStep() = editRows { state, r ->
        state.copy(
            recipe = r.copy(recipeInstructions = r.recipeInstructions + Instruction("", "")),
            stepIds = state.stepIds + state.nextRowId,
            nextRowId = state.nextRowId + 1,
        )
    }

    fun removeStep(index: Int) = editRows { state, r ->
        if (index !in r.recipeInstructions.indices) return@editRows state
        val list = r.recipeInstructions.toMutableList().also { it.removeAt(index) }
        state.copy(
            recipe = r.copy(recipeInstructions = list),
            stepIds = state.stepIds.toMutableList().also { it.removeAt(index) },
        )
    }

    fun publish() {
        if (_state.value.isPublishing) return
        if (_state.value.isRegenerating) return
        if (_state.value.publishedSlug != null) return
        // The recipe is captured here, so edits made while the request runs are not part of what
        // is published.
        val recipe = _state.value.recipe ?: return
        _state.update {
            // The busy flag is set before launch, so a second call is refused by the guard above.
            it.copy(isPublishing = true, mealieFailure = null, confirmingLeaveMidPublish = false)
        }
        viewModelScope.launch {
            try {
                val slug = repository.publish(recipe)
                draftStore.markPublished(slug, recipe.name)
                // Read after publish returns, so an image whose generation finished during the
                // publish is still uploaded.
                val image = _state.value.image
                _state.update {
                    // isUploadingImage is set in the same update as the slug, so the screen never
                    // shows the recipe as published with the upload not yet flagged.
                    it.copy(isPublishing = false, publishedSlug = slug, publishedName = recipe.name,
                        isUploadingImage = image != null)
                }
                if (image != null) uploadAndRecord(slug, image)
            } catch (e: MealieException) {
                // The slug stays null, so publish can be called again after this failure.
                _state.update { it.copy(isPublishing = false, mealieFailure = e.failure) }
            } catch (e: CancellationException) {
                // Rethrow so cancellation propagates.
                throw e
            } catch (e: Exception) {
                // Catch-all for failures not wrapped in MealieException: never
                // leave the screen stuck spinning.
                _state.update {
                    it.copy(isPublishing = false, mealieFailure = MealieFailure.Network(e.javaClass.simpleName))
                }
            }
        }
    }

    // Uploads the photo and reports success; failures other than cancellation become false.
    private suspend fun uploadQuietly(slug: String, image: GeneratedImage): Boolean {
        return try {
            repository.uploadImage(slug, image)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * publish and retryImageUpload set isUploadingImage before calling this. It clears the flag
     * when the upload finishes or is cancelled.
     */
    private suspend fun uploadAndRecord(slug: String, image: GeneratedImage) {
        val uploaded = try {
            uploadQuietly(slug, image)
        } catch (e: CancellationException) {
            _state.update { it.copy(isUploadingImage = false) }
            throw e
        }
        // The outcome is saved even when false, so a later ReviewViewModel seeded from the draft
        // gets it as recordedPhotoInMealie.
        draftStore.markPhotoOutcome(uploaded)
        _state.update { current ->
            current.copy(
                imageUploaded = if (current.image === image) uploaded else current.imageUploaded,
                isUploadingImage = false,
                recordedPhotoInMealie = uploaded,
            )
        }
    }

    fun generateImage() {
        if (_state.value.isGeneratingImage) return
        // Photo generation is skipped while a regeneration or publish is in flight.
        if (_state.value.isRegenerating) return
        if (_state.value.isPublishing) return
        val recipe = _state.value.recipe ?: return
        _state.update {
            it.copy(isGeneratingImage = true, imageFailure = null, confirmingStartNew = false)
        }
        imageJob = viewModelScope.launch {
            try {
                val image = repository.generateImage(recipe)
                _state.update {
                    // A new image has not been sent to Mealie, so imageUploaded is reset. Once a
                    // slug exists, only retryImageUpload sends it.
                    it.copy(image = image, isGeneratingImage = false, imageUploaded = false)
                }
            } catch (e: GeminiException) {
                _state.update { it.copy(isGeneratingImage = false, imageFailure = e.failure) }
            } catch (e: CancellationException) {
                // Clear the loading flag before propagating cancellation.
                _state.update { it.copy(isGeneratingImage = false) }
                throw e
            } catch (e: Exception) {
                // Catch-all for failures not wrapped in GeminiException.
                _state.update {
                    it.copy(
                        isGeneratingImage = false,
                        imageFailure = GeminiFailure.Network(e.javaClass.simpleName),
                    )
                }
            }
        }
    }

    fun cancelImageGeneration() {
        // Cancelling sends the generateImage coroutine into its cancellation branch, which clears
        // isGeneratingImage.
        imageJob?.cancel()
        imageJob = null
    }

    fun retryImageUpload() {
        val slug = _state.value.publishedSlug ?: return
        val image = _state.value.image ?: return
        if (_state.value.isPublishing || _state.value.isUploadingImage) return
        // The flag is set before launch, so a repeated call hits the guard above.
        _state.update { it.copy(isUploadingImage = true) }
        viewModelScope.launch {
            uploadAndRecord(slug, image)
        }
    }

    fun regenerate() {
        if (_state.value.isRegenerating) return
        // Not while a publish is in flight.
        if (_state.value.isPublishing) return
        // A regeneration supersedes any in-flight image run.
        imageJob?.cancel()
        imageJob = null
        _state.update {
            it.copy(
                isRegenerating = true,
                geminiFailure = null,
            )
        }
        viewModelScope.launch {
            try {
                // The new recipe is saved to the draft store before the screen shows it.
                val recipe = repository.generate(request)
                draftStore.set(request, recipe)
                _state.update {
                    // The old image belonged to the previous recipe, so it and its flags are
                    // reset. Example: with nextRowId 12, 3 ingredients and 4 steps, rows get [12,
                    // 13, 14] and [15, 16, 17, 18], and nextRowId becomes 19.
                    it.copy(
                        recipe = recipe,
                        warnings = RecipeValidator.warnings(recipe),
                        isRegenerating = false,
                        image = null,
                        isGeneratingImage = false,
                        imageFailure = null,
                        imageUploaded = false,
                    ).withFreshRowIds()
                }
            } catch (e: GeminiException) {
                // The previous recipe stays on screen when regeneration fails.
                _state.update { it.copy(isRegenerating = false, geminiFailure = e.failure) }
            } catch (e: CancellationException) {
                _state.update { it.copy(isRegenerating = false) }
                throw e
            } catch (e: Exception) {
                // Catch-all for failures not wrapped in GeminiException.
                _state.update {
                    it.copy(
                        isRegenerating = false,
                        geminiFailure = GeminiFailure.Network(e.javaClass.simpleName),
                    )
                }
            }
        }
    }

    fun startNew() {
        // Abort any in-flight image run before discarding the draft.
        imageJob?.cancel()
        imageJob = null
        // Only the draft store is cleared. This view model's state is left as it was.
        draftStore.clear()
    }

    fun requestBack() {
        _state.update {
            // If a publish is already in flight, go straight to the blocking
            // warning instead of the leave confirm.
            val publishing = it.isPublishing
            // Example: with isPublishing true, confirmingDiscard becomes false and
            // confirmingLeaveMidPublish true; otherwise it is the reverse.
            it.copy(confirmingDiscard = !publishing, confirmingLeaveMidPublish = publishing)
        }
    }

    fun dismissBack() {
        _state.update { it.copy(confirmingDiscard = false) }
    }

    fun dismissLeaveMidPublish() {
        _state.update { it.copy(confirmingLeaveMidPublish = false) }
    }

    /**
     * Each confirmation flag is independent, and setting one leaves the others as they are.
     */
    fun requestStartNew() = _state.update { it.copy(confirmingStartNew = true) }

    fun dismissStartNew() = _state.update { it.copy(confirmingStartNew = false) }

    fun requestLeaveWithPhoto() = _state.update { it.copy(confirmingLeaveWithPhoto = true) }

    fun dismissLeaveWithPhoto() = _state.update { it.copy(confirmingLeaveWithPhoto = false) }
}

// Pure, side-effect-free: one fresh stable id per ingredient/step row in `state`, regardless of
// any id previously held.
private fun ReviewUiState.withFreshRowIds(): ReviewUiState {
    // With no recipe, both id lists are emptied and nextRowId is left as is.
    val r = recipe ?: return copy(ingredientIds = emptyList(), stepIds = emptyList())
    val ingredientCount = r.recipeIngredient.size
    val stepCount = r.recipeInstructions.size
    val ingredientIds = List(ingredientCount) { nextRowId + it }
    // Step ids follow the ingredient ids, so ids stay unique across both lists. Example: nextRowId
    // 0 with 2 ingredients and 1 step gives [0, 1] and [2], and nextRowId becomes 3.
    val stepIds = List(stepCount) { nextRowId + ingredientCount + it }
    return copy(
        ingredientIds = ingredientIds,
        stepIds = stepIds,
        nextRowId = nextRowId + ingredientCount + stepCount,
    )
}
