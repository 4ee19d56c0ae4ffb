package net.torveza.vibecooker.di

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import net.torveza.vibecooker.BuildConfig
import net.torveza.vibecooker.R
import net.torveza.vibecooker.data.DraftStore
import net.torveza.vibecooker.data.RecipeRepository
import net.torveza.vibecooker.data.gemini.GeminiClientFactory
import net.torveza.vibecooker.data.gemini.GeminiImageClientFactory
import net.torveza.vibecooker.data.gemini.GeminiRecipeGenerator
import net.torveza.vibecooker.data.gemini.RecipeImageGenerator
import net.torveza.vibecooker.data.mealie.MealieClientFactory
import net.torveza.vibecooker.data.settings.SettingsStore
import net.torveza.vibecooker.data.settings.TokenCrypto

/** Manual dependency injection: the app-wide stores and the repository built from the settings. */
class AppContainer(private val context: Context) {

    val settingsStore = SettingsStore(
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") },
        TokenCrypto(),
    )

    val draftStore = DraftStore()

    /** A repository over the stored settings, or null while no URL or token is cached. */
    fun repository(): RecipeRepository? {
        val baseUrl = settingsStore.baseUrl ?: return null
        if (settingsStore.mealieToken == null) return null
        // The JVM property points a run at another Gemini endpoint, such as a local stand-in.
        val geminiUrl = System.getProperty("vibecooker.gemini.url") ?: GeminiClientFactory.BASE_URL
        val apiKey = { settingsStore.geminiApiKey }
        return RecipeRepository(
            generator = GeminiRecipeGenerator(
                GeminiClientFactory.create(apiKey, BuildConfig.HTTP_LOGGING, geminiUrl),
                modelProvider = { settingsStore.model },
                apiKeyProvider = apiKey,
            ),
            imageGenerator = RecipeImageGenerator(
                GeminiImageClientFactory.create({ apiKey().orEmpty() }, BuildConfig.HTTP_LOGGING, geminiUrl),
                modelProvider = { GeminiImageClientFactory.DEFAULT_IMAGE_MODEL },
                apiKeyProvider = apiKey,
            ),
            mealieApi = MealieClientFactory.create(baseUrl, provideToken = { settingsStore.mealieToken }),
            disclaimer = context.getString(R.string.ai_disclaimer),
        )
    }
}
