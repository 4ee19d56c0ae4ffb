/*
 * Drives the login form through a single state flow: field edits clear earlier error flags, and
 * connect checks that all three fields are filled, normalizes the URL, then runs the injected
 * probe in viewModelScope. A successful probe leads to commit, which saves the credentials only
 * while url and token still match what was probed, and checks again after the save. Errors go
 * through report into state.failure. isChecking blocks overlapping connects, and each finished
 * probe path resets it.
 */
package net.torveza.vibecooker.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.UrlNormalizer
import net.torveza.vibecooker.data.settings.SettingsStore

/**
 * The probe receives the normalized URL, never the raw field text.
 */
class LoginViewModel(
    private val settingsStore: SettingsStore,
    /** (normalizedUrl, token) -> verification result. */
    private val probe: suspend (String, String) -> Result<Unit>,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * Edits leave isChecking untouched, so a change made mid-probe is caught later by commit
     * rather than here.
     */
    fun onUrlChange(value: String) = _state.update { it.copy(url = value).cleared() }
    fun onMealieTokenChange(value: String) = _state.update { it.copy(mealieToken = value).cleared() }
    fun onGeminiKeyChange(value: String) = _state.update { it.copy(geminiKey = value).cleared() }

    private fun LoginUiState.cleared() = copy(
        urlInvalid = false,
        fieldsMissing = false,
        failure = null,
        staleAfterEdit = false,
    )

    fun connect() {
        // Repeated taps while a probe is running are ignored.
        if (_state.value.isChecking) return
        // The snapshot fixes the values sent to the probe; later edits are detected by comparing
        // live state against it.
        val snapshot = _state.value
        if (snapshot.url.isBlank() || snapshot.mealieToken.isBlank() || snapshot.geminiKey.isBlank()) {
            _state.update { it.copy(fieldsMissing = true) }
            return
        }
        // This normalized form is what gets probed, compared by matchesProbed and saved.
        val probedUrl = UrlNormalizer.normalize(snapshot.url)
        if (probedUrl == null) {
            _state.update { it.copy(urlInvalid = true) }
            return
        }

        _state.update { it.copy(isChecking = true, failure = null, staleAfterEdit = false) }
        viewModelScope.launch {
            // Rethrow cancellation so the coroutine stops; report any other error.
            try {
                val outcome = probe(probedUrl, snapshot.mealieToken)
                val failure = outcome.exceptionOrNull()
                if (failure == null) commit(probedUrl, snapshot.mealieToken)
                else report(failure)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                report(e)
            }
        }
    }

    private suspend fun commit(probedUrl: String, probedToken: String) {
        val current = _state.value
        // For example, if the token changes from "a" to "b" during the probe, the pair no longer
        // matches, so nothing is saved and staleAfterEdit asks the user to submit again.
        if (!current.matchesProbed(probedUrl, probedToken)) {
            _state.update { it.copy(isChecking = false, staleAfterEdit = true) }
            return
        }
        val geminiKey = current.geminiKey
        if (geminiKey.isBlank()) {
            // The gemini field was cleared during the probe; erasing the field must not persist a credential.
            _state.update { it.copy(isChecking = false, fieldsMissing = true) }
            return
        }
        // save suspends, so fields can change during the write; the update below checks all three
        // again.
        settingsStore.save(probedUrl, probedToken, geminiKey)
        _state.update {
            if (!it.matchesProbed(probedUrl, probedToken) || it.geminiKey != geminiKey) {
                // Edited during the write, so the verification is stale.
                it.copy(isChecking = false, staleAfterEdit = true)
            } else {
                it.copy(isChecking = false, done = true)
            }
        }
    }

    private fun report(error: Throwable) {
        // Errors other than MealieException become BadResponse, using the message or a fixed
        // fallback text.
        val failure = (error as? MealieException)?.failure
            ?: MealieFailure.BadResponse(error.message ?: "unexpected error")
        _state.update { it.copy(isChecking = false, failure = failure) }
    }
}
