package net.torveza.vibecooker.data.gemini

/** Throwable carrier for a [GeminiFailure]; internal to the data layer. */
internal class GeminiException(
    val failure: GeminiFailure,
    cause: Throwable? = null,
) : Exception(failure.toString(), cause)
