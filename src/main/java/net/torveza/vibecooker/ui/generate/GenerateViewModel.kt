package net.torveza.vibecooker.ui.generate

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
import net.torveza.vibecooker.domain.RecipeRequest

class GenerateViewModel(
    private val repository: RecipeRepository,
    private val draftStore: DraftStore,
) : ViewModel() {

    private val _state = MutableStateFlow(GenerateUiState())
    val state: StateFlow<GenerateUiState> = _state.asStateFlow()

    /** The in-flight generation, held so [cancelGeneration] can abort it.
     *  Null when no generation has been started or after it was cancelled. */
    private var generateJob: Job? = null

    fun onFreeTextChange(value: String) = edit { it.copy(freeText = value) }

    fun onCuisineChange(value: String) = edit { it.copy(cuisine = value) }

    fun onIngredientsChange(value: String) = edit { it.copy(ingredients = value) }

    fun onServingsChange(value: String) = edit { it.copy(servings = value) }

    /**
     * Any edit clears the required-field error and the last failure, so stale errors disappear as
     * soon as the user types.
     */
    private fun edit(change: (RecipeRequest) -> RecipeRequest) = _state.update {
        it.copy(request = change(it.request), requestEmpty = false, failure = null)
    }

    fun toggleOptions() = _state.update { it.copy(optionsExpanded = !it.optionsExpanded) }

    /**
     * Generate a recipe from the current request. Validates non-empty, stashes the
     * (request, recipe) pair in the [DraftStore], and signals completion via
     * [GenerateUiState.generated].
     */
    fun generate() {
        // Ignore repeat presses while a call runs; a second launch would replace generateJob and
        // leave the first call impossible to cancel.
        if (_state.value.isGenerating) return
        // The request is read once here, so edits made while generating change neither the call
        // nor the request stored with the recipe.
        val request = _state.value.request
        if (request.isEmpty) {
            _state.update { it.copy(requestEmpty = true) }
            return
        }
        // A previous failure is cleared so it doesn't stay on screen during the new attempt.
        _state.update { it.copy(isGenerating = true, failure = null) }
        // Launch in this ViewModel's scope so the call completes even if the screen leaves
        // composition; keep the Job so the generation can be cancelled.
        generateJob = viewModelScope.launch {
            // The catch order matters: CancellationException is itself an Exception, so it must be
            // caught before the general handler, or a cancel would show up as a network failure.
            try {
                val recipe = repository.generate(request)
                // The draft is stored before the generated flag is raised, so whoever reacts to
                // the flag can already read it.
                draftStore.set(request, recipe)
                _state.update { it.copy(isGenerating = false, generated = true) }
            } catch (e: GeminiException) {
                _state.update { it.copy(isGenerating = false, failure = e.failure) }
            } catch (e: CancellationException) {
                // Cancellation is not a failure, so no error is shown; just return to idle and
                // rethrow so structured cancellation completes normally.
                _state.update { it.copy(isGenerating = false) }
                throw e
            } catch (e: Exception) {
                // Never crash the UI on an unexpected exception; report it as a network failure
                // carrying only the exception type, not its message.
                val exceptionType = e::class.java.simpleName
                _state.update {
                    it.copy(
                        isGenerating = false,
                        failure = GeminiFailure.Network(exceptionType),
                    )
                }
            }
        }
    }

    /**
     * Abort an in-flight generation. Cancelling the coroutine leads into the
     * [java.util.concurrent.CancellationException] catch above, which returns the state to idle.
     * No-op if nothing is running.
     */
    fun cancelGeneration() {
        generateJob?.cancel()
        generateJob = null
    }

    /** Clear the one-shot navigation signal after it has been handled. */
    fun consumeGenerated() = _state.update { it.copy(generated = false) }
}
