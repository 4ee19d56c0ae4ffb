package net.torveza.vibecooker

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import net.torveza.vibecooker.data.RecipeRepository
import net.torveza.vibecooker.data.gemini.GeminiClientFactory
import net.torveza.vibecooker.data.gemini.GeminiImageClientFactory
import net.torveza.vibecooker.data.gemini.GeminiRecipeGenerator
import net.torveza.vibecooker.data.gemini.RecipeImageGenerator
import net.torveza.vibecooker.data.mealie.MealieClientFactory
import net.torveza.vibecooker.data.settings.SettingsStore
import net.torveza.vibecooker.data.settings.TokenCrypto
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.Instruction
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/*
 * Tests reaching Dispatchers.Main or resuming a coroutine with an error run under Robolectric: on
 * the plain JVM kotlinx.coroutines then loads android.os.Build (android-all is on the classpath),
 * which fails and breaks every Robolectric test run after it in the same JVM.
 */

val pancakes = GeneratedRecipe(
    name = "Pancakes",
    description = "Fluffy.",
    recipeCategory = "Breakfast",
    recipeCuisine = "American",
    keywords = "sweet",
    recipeYield = "4 servings",
    prepTime = "PT10M",
    cookTime = "PT20M",
    totalTime = "PT30M",
    recipeIngredient = listOf("2 eggs", "200 g flour"),
    recipeInstructions = listOf(Instruction("Mix", "Mix everything."), Instruction("Fry", "Fry in butter.")),
)

fun localServer() = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

fun recipeJson(recipe: GeneratedRecipe) = Json.encodeToString(GeneratedRecipe.serializer(), recipe)

/** A Gemini interactions reply with one step per (type, text) pair. */
fun interactionReply(vararg steps: Pair<String, String>) = MockResponse().setBody(
    steps.joinToString(",", """{"steps":[""", "]}") { (type, text) ->
        """{"type":"$type","content":[{"type":"text","text":${JsonPrimitive(text)}}]}"""
    },
)

fun interactionReply(recipe: GeneratedRecipe) = interactionReply("model_output" to recipeJson(recipe))

fun imageReply(mimeType: String, base64: String) = MockResponse().setBody(
    """{"candidates":[{"content":{"parts":[{"text":"here"},""" +
        """{"inlineData":{"mimeType":"$mimeType","data":"$base64"}}]}}]}""",
)

/** Built by the real factories: Gemini on [gemini], Mealie at [mealieUrl] with token "TOKEN". */
fun repository(gemini: MockWebServer, mealieUrl: String): RecipeRepository {
    val geminiUrl = gemini.url("/").toString()
    return RecipeRepository(
        GeminiRecipeGenerator(GeminiClientFactory.create({ "k" }, baseUrl = geminiUrl), { "m" }, { "k" }, delayMs = {}),
        RecipeImageGenerator(GeminiImageClientFactory.create({ "k" }, baseUrl = geminiUrl), { "img" }, { "k" }),
        MealieClientFactory.create(mealieUrl, provideToken = { "TOKEN" }),
        disclaimer = "Made by AI.",
    )
}

fun dataStore(dir: File) = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + Job())) {
    File(dir, "s.preferences_pb")
}

/** Robolectric only (keystore stand-in). */
fun settingsStore(dir: File): SettingsStore = settingsStore(dataStore(dir))

fun settingsStore(dataStore: DataStore<Preferences>): SettingsStore {
    AndroidKeyStoreStandIn.install()
    return SettingsStore(dataStore, TokenCrypto())
}
