package net.torveza.vibecooker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of the flow tests: the app as MainActivity starts it, with MockWebServers on 127.0.0.1 in
 * the places of Mealie and Gemini, and the keystore stand-in. With [configured], settings pointing
 * at the Mealie server are stored before the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppFlow(private val configured: Boolean) {
    val mealie = localServer()
    val gemini = localServer()
    val mealieUrl get() = mealie.url("/").toString().trimEnd('/')
    val container get() = ApplicationProvider.getApplicationContext<VibeCookerApp>().container

    private val servers = object : ExternalResource() {
        override fun before() {
            AndroidKeyStoreStandIn.install()
            System.setProperty("vibecooker.gemini.url", gemini.url("/").toString())
            if (configured) runBlocking { container.settingsStore.save(mealieUrl, TOKEN, KEY) }
        }

        override fun after() {
            System.clearProperty("vibecooker.gemini.url")
            mealie.shutdown()
            gemini.shutdown()
        }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(servers).around(compose)

    fun s(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for the Generate screen (its title is also the label of Review's start-new button). */
    fun waitForGenerate() = waitFor(s(R.string.generate_prompt_label))

    fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Clicks the button through its click action, wherever the form has scrolled it. */
    fun click(text: String) = button(text).performSemanticsAction(SemanticsActions.OnClick)

    /** The button labelled [text]; the one in an open dialog where the screen has one too. */
    fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()

    fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)

    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    fun MockWebServer.next(): RecordedRequest = takeRequest(10, TimeUnit.SECONDS)!!

    /** The next [count] Mealie requests are token checks on [path]. */
    fun assertProbes(count: Int, path: String) = repeat(count) {
        val probe = mealie.next()
        assertEquals(path, probe.path)
        assertEquals("Bearer $TOKEN", probe.getHeader("Authorization"))
    }

    /** Generates [name] from the Generate screen, waits for the review form, returns the request. */
    fun generate(name: String, request: String = "quick dinner"): RecordedRequest {
        gemini.enqueue(recipeReply(name))
        type(s(R.string.generate_prompt_label), request)
        click(s(R.string.generate_action))
        waitFor(s(R.string.review_title))
        waitFor(name)
        return gemini.next().also { assertEquals("/v1/interactions", it.path) }
    }

    companion object {
        const val TOKEN = "mealie-token"
        const val KEY = "gemini-key"

        fun json(body: String, code: Int = 200) =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

        /** A reply that never comes, for work that is cancelled or left while in flight. */
        fun hanging() = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)

        fun recipeReply(name: String) = interactionReply(pancakes.copy(name = name))

        /** A 1×1 PNG. */
        fun imageReply() = imageReply(
            "image/png",
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==",
        )
    }
}
