package net.torveza.vibecooker.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Persists [VibeCookerSettings] in a Preferences-DataStore file. The Mealie token and the Gemini
 * API key are encrypted at rest via [TokenCrypto] and only stored in DataStore as ciphertext.
 *
 * Encryption runs on [cryptoDispatcher] (Default by default), keeping the CPU-bound work
 * off the main thread.
 */
class SettingsStore(
    private val dataStore: DataStore<Preferences>,
    private val tokenCrypto: TokenCrypto,
    private val cryptoDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * In-memory snapshot of the most recent settings emission.
     * Used by the synchronous accessors [baseUrl], [mealieToken], [geminiApiKey] and [model] so
     * consumers never block on `Flow.first()` (which would freeze the main thread when called from
     * the UI thread). Updated inside the [settings] flow's `map` step and by [save],
     * [updateCredentials] and [clear].
     */
    @Volatile
    private var cached: VibeCookerSettings? = null

    /**
     * Emission of the persisted settings, or `null` if no settings have been saved yet.
     *
     * Collection runs on [Dispatchers.Default] because the `map` step calls [TokenCrypto.decrypt].
     * Downstream collectors that need to update the UI should switch to Main themselves (e.g. via
     * `launch(Dispatchers.Main)` or a `MainScope`).
     *
     * IO exceptions (corrupt or unreadable DataStore files) are caught and surfaced as an empty
     * preferences snapshot, so such errors don't reach downstream collectors; other errors are rethrown.
     */
    val settings: Flow<VibeCookerSettings?> = dataStore.data
        .catch { e ->
            if (e is IOException) emit(emptyPreferences()) else throw e
        }
        .map { prefs ->
            val baseUrl = prefs[BASE_URL_KEY]
            val encToken = prefs[MEALIE_TOKEN_ENC_KEY]
            // The catch sits upstream of this map, so a decryption failure is not turned into
            // empty preferences; it propagates to the collector.
            val mealieToken = encToken?.let { tokenCrypto.decrypt(it) }
            val encKey = prefs[GEMINI_KEY_ENC_KEY]
            val geminiApiKey = encKey?.let { tokenCrypto.decrypt(it) }
            // A blank stored model counts as unset and falls back to the default, the same rule
            // updateCredentials applies when it reads the model.
            val model = prefs[MODEL_KEY]?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL
            // Settings are all or nothing: a missing or blank base URL, token or key yields null,
            // even when the other fields are stored.
            val current = if (baseUrl.isNullOrBlank() || mealieToken.isNullOrBlank() || geminiApiKey.isNullOrBlank()) {
                null
            } else {
                VibeCookerSettings(baseUrl = baseUrl, mealieToken = mealieToken, geminiApiKey = geminiApiKey, model = model)
            }
            // Written on every emission, so a cleared or unreadable file also resets the cache to
            // null.
            cached = current
            current
        }
        .flowOn(Dispatchers.Default)

    /**
     * Whether the instance is fully configured (all fields present).
     *
     * Note: each collection of this property triggers a separate DataStore read and decryption
     * pass; consumers in tight UI loops should cache or use SharedFlow if needed.
     */
    val isConfigured: Flow<Boolean> = settings.map { it != null }

    /**
     * Synchronous snapshot of the most-recent [settings] emission. Returns the same value that
     * the flow most recently emitted (or `null` if the flow hasn't emitted yet — call [preload]
     * if you need a non-null answer before any UI-thread access).
     */
    val baseUrl: String?
        get() = cached?.baseUrl

    /**
     * Synchronous snapshot of the decrypted Mealie token. Same caching rules as [baseUrl].
     */
    val mealieToken: String?
        get() = cached?.mealieToken

    /** Synchronous snapshot of the decrypted Gemini API key. Same caching rules as [baseUrl]. */
    val geminiApiKey: String?
        get() = cached?.geminiApiKey

    /** Synchronous snapshot of the selected Gemini model (the default if none was stored). */
    val model: String
        get() = cached?.model ?: DEFAULT_MODEL

    /**
     * Suspends until the first [settings] emission has been processed and the in-memory cache
     * has been primed. Call this from a background coroutine before reading [baseUrl] / [mealieToken]
     * synchronously on the UI thread (e.g. at Application startup) to avoid first-access nulls.
     *
     * Errors other than DataStore IO errors (e.g. decryption failures) propagate to the caller. The
     * cache keeps its previous value on failure, so synchronous reads never throw.
     */
    suspend fun preload() {
        // The emitted value is discarded; running the map once is what primes the cache.
        settings.first()
    }

    /** Persist [baseUrl], [mealieToken] and [geminiApiKey]. Encrypts the secrets on [cryptoDispatcher] first. */
    suspend fun save(baseUrl: String, mealieToken: String, geminiApiKey: String) {
        // Validation happens before any encryption or write, so a blank argument leaves storage
        // and cache untouched.
        require(baseUrl.isNotBlank()) { "baseUrl must not be blank" }
        require(mealieToken.isNotBlank()) { "mealieToken must not be blank" }
        require(geminiApiKey.isNotBlank()) { "geminiApiKey must not be blank" }
        // Encryption is done before edit, so the edit block only assigns the ciphertexts.
        withContext(cryptoDispatcher) {
            val encToken = tokenCrypto.encrypt(mealieToken)
            val encKey = tokenCrypto.encrypt(geminiApiKey)
            dataStore.edit { prefs ->
                prefs[BASE_URL_KEY] = baseUrl
                prefs[MEALIE_TOKEN_ENC_KEY] = encToken
                prefs[GEMINI_KEY_ENC_KEY] = encKey
            }
        }
        // Direct update from the plain values, keeping the current model.
        cached = VibeCookerSettings(
            baseUrl = baseUrl,
            mealieToken = mealieToken,
            geminiApiKey = geminiApiKey,
            model = model,
        )
    }

    /**
     * Update credentials from the settings screen. [baseUrl] is always required; a non-blank
     * [mealieToken] / [geminiApiKey] replaces the stored secret, while a null or blank value keeps
     * the existing one — so the user only re-enters what they actually want to change. Each secret
     * must be either given or already stored. The active [model] is untouched.
     */
    suspend fun updateCredentials(baseUrl: String, mealieToken: String? = null, geminiApiKey: String? = null) {
        require(baseUrl.isNotBlank()) { "baseUrl must not be blank" }
        // A blank value is treated the same as null, meaning "keep the stored secret".
        val newToken = mealieToken?.takeIf { it.isNotBlank() }
        val newKey = geminiApiKey?.takeIf { it.isNotBlank() }
        // Captured inside the edit block, where both the given and any preserved secrets are known.
        var updated: VibeCookerSettings? = null
        withContext(cryptoDispatcher) {
            val encToken = newToken?.let { tokenCrypto.encrypt(it) }
            val encKey = newKey?.let { tokenCrypto.encrypt(it) }
            // If a require in this block throws, edit does not commit, so nothing is written and
            // the cache assignment below is skipped.
            dataStore.edit { prefs ->
                val existingToken = newToken ?: prefs[MEALIE_TOKEN_ENC_KEY]?.let { tokenCrypto.decrypt(it) }
                // A stored secret is decrypted only when no new value is given; a supplied value
                // is used as plain text directly.
                val existingKey = newKey ?: prefs[GEMINI_KEY_ENC_KEY]?.let { tokenCrypto.decrypt(it) }
                // Guard the token first so its check wins when both credentials are missing.
                require(!existingToken.isNullOrBlank()) { "no mealieToken given and none stored" }
                require(!existingKey.isNullOrBlank()) { "no geminiApiKey given and none stored" }
                val existingModel = prefs[MODEL_KEY]?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL
                prefs[BASE_URL_KEY] = baseUrl
                // Only write the secrets actually supplied; a preserved secret is already stored as ciphertext.
                if (encToken != null) prefs[MEALIE_TOKEN_ENC_KEY] = encToken
                if (encKey != null) prefs[GEMINI_KEY_ENC_KEY] = encKey
                // Arguments are positional, so their order must match the VibeCookerSettings
                // constructor: baseUrl, token, key, model.
                updated = VibeCookerSettings(baseUrl, existingToken, existingKey, existingModel)
            }
        }
        // Reached only after edit has committed, so the cache matches what was just written,
        // including the preserved secrets and the stored model.
        cached = updated
    }

    /** Remove all persisted settings and reset the in-memory cache. */
    suspend fun clear() {
        // The finally block resets the cache even when edit throws.
        try {
            dataStore.edit { it.clear() }
        } finally {
            cached = null
        }
    }

    companion object {
        /** Default Gemini model, used when none is stored. */
        const val DEFAULT_MODEL = "gemini-3.6-flash"

        /**
         * These strings are the names in the DataStore file; renaming one leaves its previously
         * stored value unread.
         */
        internal val BASE_URL_KEY = stringPreferencesKey("base_url")
        internal val MEALIE_TOKEN_ENC_KEY = stringPreferencesKey("mealie_token_enc")
        internal val GEMINI_KEY_ENC_KEY = stringPreferencesKey("gemini_key_enc")
        internal val MODEL_KEY = stringPreferencesKey("model")
    }
}
