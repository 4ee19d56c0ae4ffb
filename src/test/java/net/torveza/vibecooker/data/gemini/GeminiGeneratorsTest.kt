/*
 * Runs the recipe and image generators against a local server to check what they send and how
 * replies are read. Both point at the server's base URL. The key is a var read through lambdas at
 * call time, so a test can change it between calls. The recipe generator gets an empty delayMs, so
 * its retry after a 503 happens without waiting.
 */
package net.torveza.vibecooker.data.gemini

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.torveza.vibecooker.domain.RecipeRequest
import net.torveza.vibecooker.imageReply
import net.torveza.vibecooker.interactionReply
import net.torveza.vibecooker.localServer
import net.torveza.vibecooker.pancakes
import net.torveza.vibecooker.recipeJson
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric although pure Kotlin: see Fixtures.kt. */
@RunWith(RobolectricTestRunner::class)
class GeminiGeneratorsTest {

    private val server = localServer()
    private var key: String? = "KEY-1"
    private val url = server.url("/").toString()
    private val generator =
        GeminiRecipeGenerator(GeminiClientFactory.create({ key }, baseUrl = url), { "model-1" }, { key }, delayMs = {})
    private val images =
        RecipeImageGenerator(GeminiImageClientFactory.create({ key.orEmpty() }, baseUrl = url), { "img-1" }, { key })
    private val request = RecipeRequest(freeText = "pancakes", servings = "4")

    @After fun tearDown() = server.shutdown()

    /**
     * Runs a suspending call, expects a GeminiException and returns its failure.
     */
    private fun failureOf(block: suspend () -> Any) =
        assertThrows(GeminiException::class.java) { runBlocking { block() } }.failure

    /**
     * The first request gets a 503 and is retried. The second reply holds two model outputs around
     * a thought, and only the last model output is parsed into the result.
     */
    @Test fun retriesA503ThenSendsPromptAndSchemaAndParsesLastModelOutput() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(
            interactionReply(
                "model_output" to recipeJson(pancakes.copy(name = "Draft")),
                "thought" to "checking",
                "model_output" to recipeJson(pancakes),
            ),
        )

        assertEquals(pancakes, generator.generate(request))

        assertEquals(2, server.requestCount)
        // The 503 request is taken and dropped, so that sent is the retried request.
        server.takeRequest()
        val sent = server.takeRequest()
        assertEquals("/v1/interactions", sent.path)
        assertEquals("KEY-1", sent.getHeader("x-goog-api-key"))
        // The body carries the model name, the built prompt as input and the recipe schema under
        // response_format.schema.
        val body = Json.parseToJsonElement(sent.body.readUtf8()).jsonObject
        assertEquals("model-1", body["model"]?.jsonPrimitive?.content)
        assertEquals(RecipePrompt.build(request), body["input"]?.jsonPrimitive?.content)
        assertEquals(RecipeSchema.json, body["response_format"]?.jsonObject?.get("schema"))
    }

    @Test fun unusableRepliesAndMissingKey() {
        // Plain text where JSON is expected gives SchemaMismatch. A reply holding only a thought
        // has no model output and gives NoContent.
        server.enqueue(interactionReply("model_output" to "Sorry, no recipe today."))
        assertTrue(failureOf { generator.generate(request) } is GeminiFailure.SchemaMismatch)
        server.enqueue(interactionReply("thought" to recipeJson(pancakes)))
        assertEquals(GeminiFailure.NoContent, failureOf { generator.generate(request) })

        // A blank key fails with MissingApiKey before any request is made, so the count stays at
        // the two replies already served.
        key = " "
        assertEquals(GeminiFailure.MissingApiKey, failureOf { generator.generate(request) })
        assertEquals(2, server.requestCount)
    }

    @Test fun imageFromInlineDataOnly() = runBlocking {
        // The image comes from the reply's inline data: the bytes are the decoded base64, and the
        // extension comes from the image/png type.
        server.enqueue(imageReply("image/png", "AQID"))

        val image = images.generate(pancakes)

        assertArrayEquals(byteArrayOf(1, 2, 3), image.bytes)
        assertEquals("png", image.extension)
        val sent = server.takeRequest()
        assertEquals("/v1/models/img-1:generateContent", sent.path)
        assertEquals("KEY-1", sent.getHeader("x-goog-api-key"))

        // A reply with only a text part, or with an image/gif type, gives NoImage.
        server.enqueue(MockResponse().setBody("""{"candidates":[{"content":{"parts":[{"text":"no image"}]}}]}"""))
        assertEquals(GeminiFailure.NoImage, failureOf { images.generate(pancakes) })
        server.enqueue(imageReply("image/gif", "AQID"))
        assertEquals(GeminiFailure.NoImage, failureOf { images.generate(pancakes) })
    }
}
