package net.torveza.vibecooker

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 1 and 2: the start without settings, and the login. */
class LoginFlowTest : AppFlow(configured = false) {

    @Test fun startsAtLoginAndRefusesBlankFieldsAndBadUrl() {
        waitFor(s(R.string.login_title))
        click(s(R.string.login_connect))
        waitFor(s(R.string.login_error_fields_missing))

        type(s(R.string.login_url_label), "mealie.example.com")
        type(s(R.string.login_mealie_token_label), TOKEN)
        type(s(R.string.login_gemini_key_label), KEY)
        click(s(R.string.login_connect))
        waitFor(s(R.string.login_error_url_invalid))
        assertEquals(0, mealie.requestCount)
        assertNull(container.settingsStore.baseUrl)
    }

    @Test fun checksTheTokenThenSavesAndOpensGenerate() {
        waitFor(s(R.string.login_title))
        type(s(R.string.login_url_label), "$mealieUrl/")
        compose.onNodeWithText(s(R.string.login_url_cleartext_warning)).assertExists()
        type(s(R.string.login_mealie_token_label), TOKEN)
        type(s(R.string.login_gemini_key_label), KEY)

        mealie.enqueue(json("""{"detail":"Not authenticated"}""", 401))
        click(s(R.string.login_connect))
        waitFor(s(R.string.mealie_error_unauthorized))
        assertNull(container.settingsStore.baseUrl)

        mealie.enqueue(json("""{"id":"1","username":"cook"}"""))
        click(s(R.string.login_connect))
        waitForGenerate()
        assertProbes(2, "/api/users/self")
        val store = container.settingsStore
        assertEquals(listOf(mealieUrl, TOKEN, KEY), listOf(store.baseUrl, store.mealieToken, store.geminiApiKey))
    }
}
