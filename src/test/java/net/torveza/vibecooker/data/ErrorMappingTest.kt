/*
 * Checks how asGeminiException and asMealieException turn HTTP, I/O, serialization and
 * cancellation errors into typed failures. Retrofit HttpExceptions are built from just a status
 * and body, so the status rules can be tested alone. Each Gemini case passes a model name and the
 * key, so model naming and key masking can be seen. Both mappers rethrow cancellation unchanged
 * and return an exception that is already mapped as the same object.
 */
package net.torveza.vibecooker.data

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException
import net.torveza.vibecooker.data.gemini.GeminiException
import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.data.gemini.asGeminiException
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.asMealieException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/**
 * The key is handed to the Gemini mapper so that tests can check it is masked as *** in messages.
 */
private const val KEY = "SECRET-KEY-42"

class ErrorMappingTest {

    /**
     * Builds a Retrofit HttpException for a status with a JSON error body, empty by default.
     */
    private fun http(code: Int, body: String = "") =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    /**
     * Maps with model m1 and the key, and keeps only the failure for comparison.
     */
    private fun gemini(error: Throwable) = asGeminiException(error, "m1", KEY).failure

    private fun mealie(error: Throwable) = error.asMealieException().failure

    @Test fun geminiHttpStatuses() {
        // 404 names the model, 503 keeps its body as a transient message, and 429 means quota.
        // 401, 403 and a 400 whose body says API_KEY_INVALID all mean a bad key. Any other 400
        // stays an Http failure, with the key in its body replaced by ***.
        assertEquals(GeminiFailure.ModelNotFound("m1"), gemini(http(404)))
        assertEquals(GeminiFailure.Transient("overloaded"), gemini(http(503, "overloaded")))
        assertEquals(GeminiFailure.QuotaExhausted, gemini(http(429)))
        listOf(401, 403).forEach { assertEquals(GeminiFailure.InvalidApiKey, gemini(http(it))) }
        assertEquals(GeminiFailure.InvalidApiKey, gemini(http(400, """{"error":{"reason":"API_KEY_INVALID"}}""")))
        assertEquals(GeminiFailure.Http(400, "bad request for key=***"), gemini(http(400, "bad request for key=$KEY")))
    }

    @Test fun geminiIoErrorsCancellationAndPassThrough() {
        // A socket timeout becomes Timeout, an unknown host becomes Network with the key masked in
        // the message, and any other IOException is Transient.
        assertEquals(GeminiFailure.Timeout, gemini(SocketTimeoutException("read timed out")))
        assertEquals(GeminiFailure.Network("no host ***.example"), gemini(UnknownHostException("no host $KEY.example")))
        assertEquals(GeminiFailure.Transient("reset"), gemini(IOException("reset")))

        val cancel = CancellationException("gone")
        // Cancellation is rethrown as the same object, not wrapped, so coroutine cancellation
        // still propagates.
        assertSame(cancel, assertThrows(CancellationException::class.java) { gemini(cancel) })
        val mapped = GeminiException(GeminiFailure.NoContent)
        assertSame(mapped, asGeminiException(mapped, "m1", KEY))
    }

    @Test fun mealieErrors() {
        // Mealie maps 401 and 403 to Unauthorized, 404 to NotFound and other statuses to Http with
        // the code. Timeouts become Timeout, other I/O errors become Network with the message, and
        // serialization errors become BadResponse.
        listOf(401, 403).forEach { assertEquals(MealieFailure.Unauthorized, mealie(http(it))) }
        assertEquals(MealieFailure.NotFound, mealie(http(404)))
        assertEquals(MealieFailure.Http(500), mealie(http(500)))
        assertEquals(MealieFailure.Timeout, mealie(SocketTimeoutException()))
        assertEquals(MealieFailure.Network("refused"), mealie(IOException("refused")))
        assertEquals(MealieFailure.BadResponse("bad json"), mealie(SerializationException("bad json")))

        val cancel = CancellationException("gone")
        assertSame(cancel, assertThrows(CancellationException::class.java) { cancel.asMealieException() })
        val mapped = MealieException(MealieFailure.NotFound)
        assertSame(mapped, mapped.asMealieException())
    }
}
