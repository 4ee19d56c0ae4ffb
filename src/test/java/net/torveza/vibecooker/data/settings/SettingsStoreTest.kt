/*
 * Tests SettingsStore over a real preferences DataStore in a temporary folder, with the token and
 * key encrypted by TokenCrypto. Settings are read both as a flow and through plain properties.
 * Only a store that holds an address, a token and a key counts as configured.
 */
package net.torveza.vibecooker.data.settings

import androidx.datastore.preferences.core.edit
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.torveza.vibecooker.dataStore
import net.torveza.vibecooker.settingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val URL = "https://mealie.example.com"
private const val NEW_URL = "https://new.example.com"
private const val TOKEN = "mealie-token-123"
private const val KEY = "gemini-key-456"

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {

    @get:Rule val tmp = TemporaryFolder()

    /**
     * lazy delays opening the DataStore until a test runs, after the TemporaryFolder rule has
     * created its folder.
     */
    private val dataStore by lazy { dataStore(tmp.root) }
    private val store by lazy { settingsStore(dataStore) }

    private fun settings(url: String = URL, token: String = TOKEN) =
        VibeCookerSettings(url, token, KEY, SettingsStore.DEFAULT_MODEL)

    @Test fun secretsAreEncryptedAtRestAndReadBack() = runBlocking {
        store.save(URL, TOKEN, KEY)

        // The raw file is read as ISO-8859-1, so each byte maps to one char and string search
        // works on binary data. The address is stored in plain text; the secrets are not.
        val file = String(File(tmp.root, "s.preferences_pb").readBytes(), Charsets.ISO_8859_1)
        assertTrue(file.contains(URL))
        assertFalse(file.contains(TOKEN) || file.contains(KEY))
        // A second store over the same file decrypts what the first one wrote.
        val other = SettingsStore(dataStore, TokenCrypto())
        assertEquals(settings(), other.settings.first())
        assertEquals(listOf(URL, TOKEN, KEY), listOf(other.baseUrl, other.mealieToken, other.geminiApiKey))
    }

    @Test fun updateCredentialsReplacesOnlyGivenSecrets() = runBlocking {
        store.save(URL, TOKEN, KEY)

        // A null token keeps the stored token, and a blank key keeps the stored key, while the
        // address is replaced.
        store.updateCredentials(NEW_URL, mealieToken = null, geminiApiKey = " ")
        assertEquals(settings(NEW_URL), store.settings.first())

        store.updateCredentials(NEW_URL, mealieToken = "token-2")
        assertEquals(settings(NEW_URL, "token-2"), store.settings.first())
        assertEquals("token-2", store.mealieToken)
    }

    @Test fun updateCredentialsNeedsATokenGivenOrStored() = runBlocking {
        // With no token given and none stored, the update throws and leaves the DataStore empty.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { store.updateCredentials(URL, mealieToken = null, geminiApiKey = KEY) }
        }
        assertTrue(dataStore.data.first().asMap().isEmpty())
        assertNull(store.baseUrl)
    }

    @Test fun clearedOrPartialSettingsAreNotConfigured() = runBlocking {
        store.save(URL, TOKEN, KEY)
        store.clear()
        assertEquals(listOf(null, null, null), listOf(store.baseUrl, store.mealieToken, store.geminiApiKey))
        assertNull(store.settings.first())

        store.save(URL, TOKEN, KEY)
        assertTrue(store.isConfigured.first())
        // Removing only the encrypted key entry makes the store unconfigured, and the key then
        // reads as null.
        dataStore.edit { it.remove(SettingsStore.GEMINI_KEY_ENC_KEY) }
        assertFalse(store.isConfigured.first())
        assertNull(store.geminiApiKey)
    }
}
