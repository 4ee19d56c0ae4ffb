/*
 * Tests withRetries with a sleep that records its argument and a counter of attempts, so the waits
 * and the number of tries can be checked without real delays.
 */
package net.torveza.vibecooker.data.gemini

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class RetryTest {

    private val sleeps = mutableListOf<Long>()
    private var calls = 0

    /** What withRetries throws when the block throws [outcomes] in turn. */
    private suspend fun thrown(retryOn: (Throwable) -> Boolean, vararg outcomes: Throwable): Throwable? =
        runCatching {
            // Each attempt throws the next outcome in the list, and calls counts the attempts.
            withRetries(retryOn = retryOn, sleep = { sleeps += it }) { throw outcomes[calls++] }
        }.exceptionOrNull()

    @Test fun retriesTransientFailuresWithDoublingSleeps() = runBlocking {
        val result = withRetries(retryOn = { it is IOException }, sleep = { sleeps += it }) {
            if (++calls < 3) throw IOException("flaky") else "ok"
        }
        assertEquals("ok", result)
        // Two failures and then success take three attempts, with sleeps of 500 ms and then 1000
        // ms between them.
        assertEquals(listOf(500L, 1000L), sleeps)
    }

    @Test fun lastErrorRethrownWhenAttemptsRunOut() = runBlocking {
        val last = IOException("third")
        // All three attempts fail, so the third error is rethrown as the same object, and no sleep
        // follows the last attempt.
        assertSame(last, thrown({ it is IOException }, IOException("first"), IOException("second"), last))
        assertEquals(3, calls)
        assertEquals(listOf(500L, 1000L), sleeps)
    }

    @Test fun nonRetryableErrorAndCancellationThrownAtOnce() = runBlocking {
        val permanent = IllegalStateException("400")
        // A non-retryable error ends on the first attempt, so the second outcome is never thrown.
        assertSame(permanent, thrown({ it is IOException }, permanent, IOException("unused")))
        // Cancellation is never retried, even when retryOn would say yes.
        val cancel = CancellationException("stop")
        // calls is reset so that the count below covers only the cancellation case; sleeps stays
        // empty across both cases.
        calls = 0
        assertSame(cancel, thrown({ true }, cancel, IOException("unused")))
        assertEquals(1, calls)
        assertEquals(emptyList<Long>(), sleeps)
    }
}
