/*
 * Tests the Mealie repository against a local server mounted under /mealie, so each checked
 * request path must keep that prefix. Publishing posts JSON-LD wrapped in a JSON body and reads a
 * slug back. Uploading sends a multipart image named after that slug. Failures are read as
 * MealieException failures through failureOf.
 */
package net.torveza.vibecooker.data.mealie

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.localServer
import net.torveza.vibecooker.pancakes
import net.torveza.vibecooker.repository
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric although pure Kotlin: see Fixtures.kt. */
@RunWith(RobolectricTestRunner::class)
class MealieClientTest {

    private val server = localServer()
    /**
     * The base URL is passed without a trailing slash, in the form UrlNormalizer returns.
     */
    private val repository = repository(server, server.url("/mealie").toString().trimEnd('/'))

    @After fun tearDown() = server.shutdown()

    private fun failureOf(block: suspend () -> Any) =
        assertThrows(MealieException::class.java) { runBlocking { block() } }.failure

    private fun slugReply(body: String) = MockResponse().setResponseCode(201).setBody(body)

    @Test fun publishPostsJsonLdAndReturnsTrimmedSlug() = runBlocking {
        // The slug arrives as a JSON string padded with spaces, which publish trims.
        server.enqueue(slugReply("\" pancakes \""))

        assertEquals("pancakes", repository.publish(pancakes))

        val sent = server.takeRequest()
        assertEquals("POST /mealie/api/recipes/create/html-or-json HTTP/1.1", sent.requestLine)
        assertEquals("Bearer TOKEN", sent.getHeader("Authorization"))
        val body = Json.parseToJsonElement(sent.body.readUtf8()).jsonObject
        // includeTags and includeCategories are both sent as true. data holds the JSON-LD as a
        // string that has to be parsed a second time.
        assertEquals(listOf("true", "true"), listOf("includeTags", "includeCategories").map { body[it].toString() })
        val jsonLd = Json.parseToJsonElement(body["data"]!!.jsonPrimitive.content).jsonObject
        // The description ends with the disclaimer after a blank line.
        assertEquals("\"Fluffy.\\n\\nMade by AI.\"", jsonLd["description"].toString())
    }

    @Test fun publishFailures() {
        // A blank slug is a BadResponse, and 401 is Unauthorized. A 503 with Retry-After 0 comes
        // back as Http(503) without a second try, so only three requests arrive although four
        // replies were queued.
        server.enqueue(slugReply("\"  \""))
        assertEquals(MealieFailure.BadResponse("empty slug"), failureOf { repository.publish(pancakes) })
        server.enqueue(MockResponse().setResponseCode(401))
        assertEquals(MealieFailure.Unauthorized, failureOf { repository.publish(pancakes) })
        // OkHttp alone would repeat the request after this 503 and get the slug.
        server.enqueue(MockResponse().setResponseCode(503).setHeader("Retry-After", "0"))
        server.enqueue(slugReply("\"pancakes\""))
        assertEquals(MealieFailure.Http(503), failureOf { repository.publish(pancakes) })
        assertEquals(3, server.requestCount)
    }

    @Test fun uploadImageSendsMultipartNamedAfterSlug() = runBlocking<Unit> {
        server.enqueue(MockResponse())

        // The type is given in mixed case with a parameter, yet the upload still sends image/png
        // and names the file .png.
        repository.uploadImage("pancakes", GeneratedImage("PNGBYTES".toByteArray(), "Image/PNG; q=1"))

        val sent = server.takeRequest()
        assertEquals("PUT /mealie/api/recipes/pancakes/image HTTP/1.1", sent.requestLine)
        assertEquals("Bearer TOKEN", sent.getHeader("Authorization"))
        // The body is split at its boundary, and each part is keyed by its Content-Disposition and
        // paired with its Content-Type and text.
        val boundary = sent.getHeader("Content-Type")!!.substringAfter("multipart/form-data; boundary=")
        val parts = MultipartReader(sent.body, boundary).use { reader ->
            generateSequence { reader.nextPart() }.associate {
                it.headers["Content-Disposition"] to (it.headers["Content-Type"] to it.body.readUtf8())
            }
        }
        assertEquals("image/png" to "PNGBYTES", parts["form-data; name=\"image\"; filename=\"pancakes.png\""])
        // Only the text of the extension part is checked.
        assertEquals("png", parts["form-data; name=\"extension\""]?.second)

        // An unsupported type fails before any request.
        val gif = GeneratedImage(byteArrayOf(1), "image/gif")
        assertTrue(failureOf { repository.uploadImage("pancakes", gif) } is MealieFailure.BadResponse)
        assertEquals(1, server.requestCount)
    }
}
