package net.torveza.vibecooker.data.gemini

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Retries [block] up to [attempts] times when it throws a retryable error, sleeping
 * [initialDelayMs] (doubling after each failure) between tries.
 *
 * The retry decision is made by [retryOn]; cancellation is always rethrown. [sleep]
 * performs the wait between tries.
 *
 * If no attempt is ever made (`attempts` is below 1), this throws
 * [IllegalStateException] instead of returning.
 *
 * @throws IllegalStateException if no attempt was made at all
 */
suspend fun <T> withRetries(
    attempts: Int = 3,
    initialDelayMs: Long = 500,
    retryOn: (Throwable) -> Boolean,
    sleep: suspend (Long) -> Unit = { delay(it) },
    block: suspend () -> T,
): T {
    var delay = initialDelayMs
    var lastError: Throwable? = null
    // With the defaults, failures are followed by waits of 500 ms and then 1000 ms. There is no
    // wait after the final attempt.
    repeat(attempts) { attempt ->
        try {
            return block()
        } catch (throwable: Throwable) {
            // Cancellation and errors rejected by retryOn propagate at once, without a wait.
            if (throwable is CancellationException || !retryOn(throwable)) throw throwable
            lastError = throwable
            if (attempt < attempts - 1) {
                sleep(delay)
                delay *= 2
            }
        }
    }
    // The last retryable error is rethrown. A null lastError here means attempts was below 1.
    throw lastError ?: IllegalStateException("withRetries exhausted with no error recorded")
}
