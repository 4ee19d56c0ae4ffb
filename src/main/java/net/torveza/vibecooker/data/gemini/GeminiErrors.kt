package net.torveza.vibecooker.data.gemini

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * Maps whatever escaped the Retrofit/OkHttp stack into a [GeminiException]
 * carrying one of the [GeminiFailure] cases.
 *
 * CancellationException is never converted — it is rethrown untouched so
 * coroutine cancellation keeps working. Every other Throwable is mapped, with
 * the API key redacted from any detail text.
 */
internal fun asGeminiException(
    error: Throwable,
    model: String,
    apiKey: String,
): GeminiException {
    // Kotlin's coroutine CancellationException is this JVM class, so a cancelled call is rethrown
    // instead of mapped.
    if (error is CancellationException) throw error

    return when {
        // An already mapped error passes through, so mapping twice never wraps a GeminiException
        // again.
        error is GeminiException -> error

        error is HttpException -> {
            // The error body can be read only once. raw is kept for the 400 key check, and the
            // redacted detail for messages.
            val raw = error.errorDetail()
            val detail = redact(raw, apiKey)
            when {
                // The requested model does not exist on this endpoint.
                error.code() == 404 -> GeminiException(GeminiFailure.ModelNotFound(model), error)

                error.code() in 500..599 -> GeminiException(GeminiFailure.Transient(detail), error)

                error.code() == 429 -> GeminiException(GeminiFailure.QuotaExhausted, error)

                // 401/403: the key was rejected or is not allowed to use the API.
                error.code() == 401 || error.code() == 403 -> GeminiException(GeminiFailure.InvalidApiKey, error)
                // A 400 whose body names the API key is also a key failure.
                error.code() == 400 && raw.namesTheApiKey() -> GeminiException(GeminiFailure.InvalidApiKey, error)

                // Any other status keeps its code plus the redacted detail.
                else -> GeminiException(GeminiFailure.Http(error.code(), detail), error)
            }
        }

        // SocketTimeoutException is an IOException, so this branch must stay above the IOException
        // branch. A connect timeout also lands here.
        error is SocketTimeoutException -> GeminiException(GeminiFailure.Timeout, error)

        // DNS, connect, route and TLS failures.
        error is UnknownHostException || error is ConnectException ||
            error is NoRouteToHostException || error is SSLException -> {
            GeminiException(GeminiFailure.Network(redact(error.message ?: "network error", apiKey)), error)
        }

        // Other I/O failures are treated as transient.
        error is IOException ->
            GeminiException(GeminiFailure.Transient(redact(error.message ?: "network error", apiKey)), error)

        else ->
            GeminiException(
                GeminiFailure.Network(redact(error.message ?: "unknown error", apiKey)),
                error,
            )
    }
}

/** True when the raw response body says the API key is invalid. */
private fun String.namesTheApiKey(): Boolean =
    contains("API_KEY_INVALID", ignoreCase = true) ||
        contains("api key not valid", ignoreCase = true)

/** Best-effort human-readable detail from the error body. */
private fun HttpException.errorDetail(): String {
    // runCatching swallows a failure while reading the body, so an unreadable body falls back like
    // an empty one.
    val raw = runCatching { response()?.errorBody()?.string() }.getOrNull()
    if (!raw.isNullOrBlank()) return raw
    // No usable body: fall back to the status message, or the status code.
    return message() ?: "HTTP ${code()}"
}
