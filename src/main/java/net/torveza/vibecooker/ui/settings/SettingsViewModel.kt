/*
 * Holds the settings form state for a Mealie instance URL, a Mealie token and a Gemini key, and
 * saves them to SettingsStore. On save, the URL is normalized. If the URL or token changed, the
 * connection is checked through the injected probe before anything is written. Switching to
 * another instance while an unpublished draft exists first asks for confirmation, and save then
 * resumes through confirmInstanceChange. Sign-out clears both stores. Every change goes through
 * the single _state flow, and one-shot flags such as instanceChanged, signedOut and signOutFailed
 * stay set until the matching consume call.
 */
package net.torveza.vibecooker.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torveza.vibecooker.data.DraftStore
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.UrlNormalizer
import net.torveza.vibecooker.data.settings.SettingsStore

class SettingsViewModel(
    private val settingsStore: SettingsStore,
    private val draftStore: DraftStore,
    private val probe: suspend (baseUrl: String, token: String) -> Result<Unit>,
) : ViewModel() {
    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * Kept only in memory and never placed in the UI state; a save with a blank token field probes
     * with this value.
     */
    private var storedToken: String? = null

    init {
        viewModelScope.launch {
            // Reads only the first emission. A null value means nothing is stored yet, so
            // hasStoredSecrets stays false.
            val settings = settingsStore.settings.first()
            storedToken = settings?.mealieToken
            _state.update {
                it.copy(
                    url = it.url.ifEmpty { settings?.baseUrl ?: "" },
                    storedUrl = settings?.baseUrl ?: "",
                    hasStoredSecrets = settings != null,
                    model = settings?.model ?: "gemini-3.6-flash",
                    loaded = true,
                )
            }
        }
    }

    /**
     * Every field edit drops the previous save outcome, so an old error or success message never
     * describes newer input.
     */
    fun onUrlChange(value: String) = _state.update {
        it.cleared().copy(url = value)
    }

    fun onMealieTokenChange(value: String) = _state.update {
        it.cleared().copy(mealieToken = value)
    }

    fun onGeminiKeyChange(value: String) = _state.update {
        it.cleared().copy(geminiKey = value)
    }

    // Drops the outcome of the previous save attempt.
    private fun SettingsUiState.cleared() =
        copy(urlInvalid = false, failure = null, saved = false, staleAfterEdit = false)

    fun save() = save(confirmedInstanceChange = false)

    private fun save(confirmedInstanceChange: Boolean) {
        val current = _state.value
        // Returns without any state change when canSave is false.
        if (!current.canSave) return
        val normalized = UrlNormalizer.normalize(current.url)
        if (normalized == null) {
            _state.update { it.copy(urlInvalid = true) }
            return
        }
        // Pointing the app at a different instance asks for confirmation while an
        // unpublished draft is at stake.
        if (
            !confirmedInstanceChange &&
            normalized != current.storedUrl &&
            unpublishedRecipeAtRisk()
        ) {
            _state.update { it.copy(confirmingInstanceChange = true) }
            return
        }
        // A blank field means "keep the stored token". For example, with the field empty, newToken
        // is null and the probe uses storedToken.
        val newToken = current.mealieToken.ifBlank { null }
        val urlChanged = normalized != current.storedUrl
        // Re-validate the connection whenever the base URL or the token changes.
        // Either one decides where authenticated Mealie requests go.
        val tokenChanged = newToken != null
        // These flags are set synchronously, before the coroutine starts, so the form shows saving
        // at once.
        _state.update { it.copy(isSaving = true, failure = null, saved = false, staleAfterEdit = false) }
        viewModelScope.launch {
            runCatching {
                // Neither value changed, so the probe is skipped and the settings are written
                // directly.
                if (!urlChanged && !tokenChanged) {
                    commit(normalized, current.mealieToken)
                } else {
                    val token = newToken ?: storedToken.orEmpty()
                    val probeError = probe(normalized, token).exceptionOrNull()
                    if (probeError == null) {
                        // An in-flight probe must not commit a value that was edited
                        // while it ran.
                        commit(normalized, current.mealieToken)
                    } else {
                        report(probeError)
                    }
                }
            }.onFailure {
                // Rethrowing cancellation lets the coroutine stop instead of reporting it as a
                // failure.
                if (it is CancellationException) throw it
                report(it)
            }
        }
    }

    private suspend fun commit(normalized: String, probedToken: String) {
        // Commit exactly the instance that was just probed. If an edit landed
        // while the probe ran, the form no longer matches the probe and must not
        // be stored as though it had been validated.
        if (!_state.value.matchesProbed(normalized, probedToken)) {
            _state.update { it.copy(isSaving = false, staleAfterEdit = true) }
            return
        }
        // Read at commit time rather than when save started; the Gemini key is never probed.
        val enteredGeminiKey = _state.value.geminiKey
        val token = probedToken.ifBlank { null }
        val geminiKey = enteredGeminiKey.ifBlank { null }
        settingsStore.updateCredentials(normalized, token, geminiKey)
        // An empty token field leaves storedToken unchanged, matching updateCredentials receiving
        // null.
        if (token != null) storedToken = token
        _state.update {
            // The fields are compared again after the store write. A field edited during the write
            // keeps its new text and turns saved into staleAfterEdit. For example, a Gemini key
            // typed mid-write stays in the form.
            val urlMatches = it.urlMatchesProbed(normalized)
            val tokenMatches = it.mealieToken == probedToken
            val geminiKeyMatches = it.geminiKey == enteredGeminiKey
            val matched = urlMatches && tokenMatches && geminiKeyMatches
            it.copy(
                url = if (urlMatches) normalized else it.url,
                storedUrl = normalized,
                mealieToken = if (tokenMatches) "" else it.mealieToken,
                geminiKey = if (geminiKeyMatches) "" else it.geminiKey,
                hasStoredSecrets = true,
                isSaving = false,
                saved = matched,
                staleAfterEdit = !matched,
                instanceChanged = normalized != it.storedUrl,
            )
        }
    }

    /**
     * Meant to be called once the UI has handled the instance change.
     */
    fun consumeInstanceChanged() = _state.update { it.copy(instanceChanged = false) }

    /**
     * Whether a draft exists that has not been published yet.
     */
    private fun unpublishedRecipeAtRisk(): Boolean {
        // Takes the current draft value directly, without suspending.
        val draft = draftStore.draft.value
        return draft != null && draft.publishedSlug == null
    }

    fun confirmInstanceChange() {
        // Ignores a confirmation that arrives after the dialog was dismissed or already confirmed.
        if (!_state.value.confirmingInstanceChange) return
        _state.update { it.copy(confirmingInstanceChange = false) }
        // The new save rereads _state, so edits made while the dialog was open are what gets
        // saved.
        save(confirmedInstanceChange = true)
    }

    fun dismissInstanceChange() = _state.update { it.copy(confirmingInstanceChange = false) }

    fun requestSignOut() {
        // No sign-out may be requested while one or a save is still running.
        _state.update {
            if (it.isSigningOut || it.isSaving) it else it.copy(confirmingSignOut = true)
        }
    }

    /**
     * Only closes the dialog; nothing else changes.
     */
    fun dismissSignOut() = _state.update { it.copy(confirmingSignOut = false) }

    fun confirmSignOut() {
        val current = _state.value
        // Re-checks the guards from requestSignOut, because a save may have started since the
        // dialog opened.
        if (!current.confirmingSignOut || current.isSigningOut || current.isSaving) return
        // The in-progress state is shown before the clear is awaited.
        _state.update {
            it.copy(confirmingSignOut = false, isSigningOut = true)
        }
        viewModelScope.launch {
            runCatching {
                // Settings are cleared before the draft; if the settings clear throws, the draft
                // clear is not reached.
                settingsStore.clear()
                draftStore.clear()
                _state.update { it.copy(isSigningOut = false, signedOut = true) }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                _state.update {
                    it.copy(failure = toFailure(error), isSigningOut = false, signOutFailed = true)
                }
            }
        }
    }

    fun consumeSignedOut() = _state.update { it.copy(signedOut = false) }

    fun consumeSignOutFailed() = _state.update { it.copy(signOutFailed = false) }

    /**
     * Ends the saving state and shows the error, leaving all form fields as they were.
     */
    private fun report(error: Throwable) = _state.update {
        it.copy(isSaving = false, failure = toFailure(error))
    }

    private fun toFailure(error: Throwable): MealieFailure =
        (error as? MealieException)?.failure ?: MealieFailure.BadResponse(error.message ?: "unexpected error")
}
