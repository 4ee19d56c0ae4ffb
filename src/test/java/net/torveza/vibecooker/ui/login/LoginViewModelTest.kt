/*
 * Drives LoginViewModel with a fake connection probe that records each url and token pair in
 * probes and then waits on gate, so a test can let it succeed, hold it open or make it fail.
 * Dispatchers.Main is an unconfined test dispatcher, so work started by connect runs at once up to
 * its first real suspension, and most tests can assert straight after the call. Settings go to a
 * per-test temporary folder and are read back with stored().
 */
package net.torveza.vibecooker.ui.login

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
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

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    @get:Rule val tmp = TemporaryFolder()

    /**
     * Lazy because the TemporaryFolder root exists only once the rule has run, after the test
     * object is built.
     */
    private val store by lazy { settingsStore(tmp.root) }
    private val probes = mutableListOf<Pair<String, String>>()
    /**
     * The probe reads gate when it runs, so a test that reassigns gate before connect controls
     * that probe's result; by default it succeeds at once.
     */
    private var gate = CompletableDeferred(Result.success(Unit))
    private val vm by lazy {
        LoginViewModel(store) { url, token ->
            probes += url to token
            gate.await()
        }
    }

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    private fun fill(url: String, key: String = "key") {
        vm.onUrlChange(url)
        vm.onMealieTokenChange("tok")
        vm.onGeminiKeyChange(key)
    }

    private fun stored() = runBlocking { store.settings.first() }

    @Test fun incompleteOrInvalidInputIsNotProbed() {
        // A blank Gemini key counts as missing, so nothing is probed.
        fill("https://mealie.example.com", key = " ")
        vm.connect()
        assertTrue(vm.state.value.fieldsMissing)

        // All fields are now filled but the ftp scheme is rejected: fieldsMissing clears,
        // urlInvalid is set, and probes is still empty.
        fill("ftp://mealie.example.com")
        vm.connect()
        assertTrue(vm.state.value.urlInvalid)
        assertFalse(vm.state.value.fieldsMissing)
        assertEquals(emptyList<Pair<String, String>>(), probes)
    }

    @Test fun verifiedCredentialsAreSavedWithNormalizedUrl() = runBlocking {
        // The URL is trimmed, its scheme and host lower-cased and the trailing slash dropped
        // before it is probed and saved, as both assertions below show.
        fill(" HTTPS://Mealie.Example.com/ ")
        vm.connect()

        // done is awaited, with a ten-second limit, before the store is read, so the assertions do
        // not race the save.
        withTimeout(10_000) { vm.state.first { it.done } }
        assertEquals(listOf("https://mealie.example.com" to "tok"), probes)
        assertEquals("https://mealie.example.com", stored()?.baseUrl)
        assertEquals("key", stored()?.geminiApiKey)
    }

    @Test fun editDuringProbeMakesResultStale() {
        // A gate with no result holds the probe open, so the state stays checking until the test
        // completes it.
        gate = CompletableDeferred()
        fill("https://mealie.example.com")
        vm.connect()
        assertTrue(vm.state.value.isChecking)

        // Editing the token while checking makes the later success stale: nothing is stored, and
        // the state is neither checking nor done.
        vm.onMealieTokenChange("tok2")
        gate.complete(Result.success(Unit))

        assertTrue(vm.state.value.staleAfterEdit)
        assertFalse(vm.state.value.isChecking || vm.state.value.done)
        assertNull(stored())
    }

    @Test fun rejectedProbeIsReported() {
        // The probe fails with Unauthorized; that failure appears on the state and nothing is
        // stored.
        gate = CompletableDeferred(Result.failure(MealieException(MealieFailure.Unauthorized)))
        fill("https://mealie.example.com")
        vm.connect()

        assertEquals(MealieFailure.Unauthorized, vm.state.value.failure)
        assertFalse(vm.state.value.isChecking)
        assertNull(stored())
    }
}
