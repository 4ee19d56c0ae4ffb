/*
 * Tests SettingsViewModel over a store pre-filled with OLD_URL, old-token and key, plus a fresh
 * DraftStore and a fake probe that records each url and token and then waits on gate. setUp saves
 * these settings before building the view model and waits until it reports loaded, so every test
 * starts from the stored values. The tests cover a probe made stale by an edit, an instance change
 * that needs confirmation while a draft exists, and signing out.
 */
package net.torveza.vibecooker.ui.settings

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import net.torveza.vibecooker.data.DraftStore
import net.torveza.vibecooker.data.settings.SettingsStore
import net.torveza.vibecooker.data.settings.VibeCookerSettings
import net.torveza.vibecooker.domain.RecipeRequest
import net.torveza.vibecooker.pancakes
import net.torveza.vibecooker.settingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val OLD_URL = "https://old.example.com"
private const val NEW_URL = "https://new.example.com"

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {

    @get:Rule val tmp = TemporaryFolder()

    /**
     * Lazy because the TemporaryFolder root exists only once the rule has run.
     */
    private val store by lazy { settingsStore(tmp.root) }
    private val drafts = DraftStore()
    private val probes = mutableListOf<Pair<String, String>>()
    private var gate = CompletableDeferred(Result.success(Unit))
    private lateinit var vm: SettingsViewModel

    @Before fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // Saved before the view model is built, so that it loads these values.
        runBlocking { store.save(OLD_URL, "old-token", "key") }
        vm = SettingsViewModel(store, drafts) { url, token ->
            probes += url to token
            gate.await()
        }
        awaitState { it.loaded }
    }

    @After fun tearDown() = Dispatchers.resetMain()

    private fun awaitState(done: (SettingsUiState) -> Boolean) =
        runBlocking { withTimeout(10_000) { vm.state.first(done) } }

    private fun stored() = runBlocking { store.settings.first() }

    @Test fun editDuringProbeMakesResultStale() {
        gate = CompletableDeferred()
        vm.onMealieTokenChange("new-token")
        vm.save()
        // Only the token was edited, so the probe pairs the stored URL with the new token.
        assertEquals(listOf(OLD_URL to "new-token"), probes)

        // A second edit while the probe is held open makes its success stale, and the stored token
        // stays old-token.
        vm.onMealieTokenChange("newer-token")
        gate.complete(Result.success(Unit))

        assertTrue(vm.state.value.staleAfterEdit)
        assertFalse(vm.state.value.isSaving || vm.state.value.saved)
        assertEquals("old-token", stored()?.mealieToken)
    }

    @Test fun instanceChangeWithDraftIsConfirmedThenProbedWithStoredToken() {
        drafts.set(RecipeRequest(freeText = "pancakes"), pancakes)
        // The URL differs from the stored one and a draft exists, so save asks for confirmation
        // and does not probe yet.
        vm.onUrlChange(" HTTPS://New.Example.com/ ")
        vm.save()
        assertTrue(vm.state.value.confirmingInstanceChange)
        assertEquals(emptyList<Pair<String, String>>(), probes)

        // After confirmation the normalized new URL is probed with the stored token, since the
        // token field was not edited, and the saved settings keep the default model.
        vm.confirmInstanceChange()

        assertTrue(awaitState { it.saved }.instanceChanged)
        assertEquals(listOf(NEW_URL to "old-token"), probes)
        assertEquals(VibeCookerSettings(NEW_URL, "old-token", "key", SettingsStore.DEFAULT_MODEL), stored())
    }

    @Test fun signOutClearsSettingsAndDraft() {
        drafts.set(RecipeRequest(freeText = "pancakes"), pancakes)
        // Sign-out takes a request and then a confirmation; afterwards the store reads back null
        // and the draft is cleared.
        vm.requestSignOut()
        vm.confirmSignOut()

        awaitState { it.signedOut }
        assertNull(stored())
        assertNull(drafts.draft.value)
    }
}
