/*
 * Runs the settings screens of the configured app. Each test opens settings from the toolbar, then
 * checks an instance change, sign out or the advanced model list against what the stores hold
 * afterwards. A new Mealie address must be confirmed first and is then probed. It is stored only
 * once that probe succeeds.
 */
package net.torveza.vibecooker

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 9 to 11: settings, sign out, advanced. */
class SettingsFlowTest : AppFlow(configured = true) {

    /**
     * Waiting for the connection heading makes sure the screen is open before a test acts on it.
     */
    private fun openSettings() {
        compose.onNodeWithContentDescription(s(R.string.settings_open)).performClick()
        waitFor(s(R.string.settings_connection_heading))
    }

    @Test fun probesANewInstanceAndConfirmsBeforeDroppingTheDraft() {
        waitForGenerate()
        generate("Pad Thai")
        openSettings()
        compose.onNodeWithText(s(R.string.settings_about_version, BuildConfig.VERSION_NAME)).assertExists()
        waitFor(s(R.string.settings_about_instance, mealieUrl))

        val newUrl = "$mealieUrl/other"
        compose.onNodeWithText(mealieUrl).performTextReplacement(newUrl)
        // Nothing is sent until the change is confirmed. The probe's 401 then shows the
        // unauthorized error, and the stored address stays the old one.
        mealie.enqueue(json("{}", 401))
        click(s(R.string.settings_save))
        waitFor(s(R.string.settings_instance_change_confirm_title))
        assertEquals(0, mealie.requestCount)
        click(s(R.string.settings_instance_change_confirm_action))
        waitFor(s(R.string.mealie_error_unauthorized))
        assertEquals(mealieUrl, container.settingsStore.baseUrl)

        // Once a probe succeeds, the new address is saved and the Gemini key is kept; two probes
        // have reached /other/api/users/self by then.
        mealie.enqueue(json("""{"username":"cook"}"""))
        click(s(R.string.settings_save))
        click(s(R.string.settings_instance_change_confirm_action))
        waitForGenerate()
        assertProbes(2, "/other/api/users/self")
        assertEquals(newUrl, container.settingsStore.baseUrl)
        assertEquals(KEY, container.settingsStore.geminiApiKey)
    }

    @Test fun signsOutAfterConfirmation() {
        waitForGenerate()
        openSettings()
        click(s(R.string.sign_out))
        waitFor(s(R.string.sign_out_confirm_body))
        // Confirmed sign out returns to login and clears both the stored address and the draft.
        click(s(R.string.sign_out_confirm_action))
        waitFor(s(R.string.login_title))
        assertNull(container.settingsStore.baseUrl)
        assertNull(container.draftStore.draft.value)
    }

    @Test fun advancedShowsTheModels() {
        waitForGenerate()
        openSettings()
        click(s(R.string.settings_advanced))
        waitFor(s(R.string.advanced_models_heading))
        compose.onNodeWithText("gemini-3.6-flash").assertExists()
        compose.onNodeWithText("gemini-3.1-flash-image").assertExists()
    }
}
