package net.torveza.vibecooker.data.gemini

/**
 * The closed set of Gemini failures. Cancellation is deliberately not a case —
 * it propagates untouched.
 */
sealed interface GeminiFailure {
    /** The response did not match the expected schema. */
    data class SchemaMismatch(
        val detail: String,
    ) : GeminiFailure

    /** The response carried no content. */
    data object NoContent : GeminiFailure

    /** The response carried no image. */
    data object NoImage : GeminiFailure

    /** 5xx responses and I/O failures other than timeouts and connection failures. */
    data class Transient(
        val detail: String,
    ) : GeminiFailure

    /** The socket read timed out. */
    data object Timeout : GeminiFailure

    /** DNS, connect, route or TLS failure, or any other non-I/O error. [detail] is the redacted message. */
    data class Network(
        val detail: String,
    ) : GeminiFailure

    /** HTTP 404 — the requested [model] was not found. */
    data class ModelNotFound(
        val model: String,
    ) : GeminiFailure

    /** Any other HTTP error status. */
    data class Http(
        val code: Int,
        val detail: String,
    ) : GeminiFailure

    /** 401/403, or a 400 whose body names the API key. */
    data object InvalidApiKey : GeminiFailure

    /** No API key is available. */
    data object MissingApiKey : GeminiFailure

    /** HTTP 429. */
    data object QuotaExhausted : GeminiFailure

    /** A deadline expired. */
    data object Deadline : GeminiFailure
}

/** Replaces every occurrence of [secret] in [text] with `***`. */
fun redact(text: String, secret: String?): String =
    if (!secret.isNullOrEmpty() && text.contains(secret)) text.replace(secret, "***") else text
