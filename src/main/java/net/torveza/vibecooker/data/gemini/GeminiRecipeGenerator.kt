package net.torveza.vibecooker.data.gemini

import java.io.IOException
import java.net.NoRouteToHostException
import java.net.UnknownHostException

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

import net.torveza.vibecooker.data.gemini.dto.InteractionRequest
import net.torveza.vibecooker.data.gemini.dto.ResponseFormat
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.RecipeRequest

import retrofit2.HttpException

/**
 * Matched exactly against each step's type; other step types are ignored.
 */
private const val MODEL_OUTPUT = "model_output"

/**
 * Generates a recipe from Gemini and parses the JSON reply into [GeneratedRecipe].
 *
 * The whole call runs under a [budgetMs] wall clock and [withRetries] retries transient
 * failures *within* that budget. The API key is redacted from error details.
 */
class GeminiRecipeGenerator(
    private val api: GeminiApi,
    private val modelProvider: () -> String,
    private val apiKeyProvider: () -> String?,
    private val json: Json = GeminiClientFactory.json,
    private val delayMs: suspend (Long) -> Unit = { delay(it) },
    private val budgetMs: Long = DEFAULT_BUDGET_MS,
) {

    /**
     * Runs the bounded call. A wall-clock overrun ([budgetMs] exceeded) maps to
     * [GeminiFailure.Deadline].
     */
    suspend fun generate(request: RecipeRequest): GeneratedRecipe {
        // A null or blank key fails at once, before any request and outside the time budget.
        val apiKey = apiKeyProvider()?.takeIf(String::isNotBlank)
            ?: throw GeminiException(GeminiFailure.MissingApiKey)
        // generateWithinBudget never returns null, so a null result here can only mean the budget
        // ran out.
        return withTimeoutOrNull(budgetMs) { generateWithinBudget(request, apiKey) }
            ?: throw GeminiException(GeminiFailure.Deadline)
    }

    private suspend fun generateWithinBudget(
        request: RecipeRequest,
        apiKey: String,
    ): GeneratedRecipe {
        // Read once, so the request and any error mapping name the same model.
        val model = modelProvider()
        val interactionRequest = InteractionRequest(
            model = model,
            input = RecipePrompt.build(request),
            responseFormat = ResponseFormat(schema = RecipeSchema.json),
        )

        val response = try {
            // Retries and their delays all count against budgetMs. isTransient checks the two host
            // errors before IOException because both are IOException subclasses.
            withRetries(retryOn = ::isTransient, sleep = delayMs) { api.createInteraction(interactionRequest) }
        } catch (error: Throwable) {
            // Non-transient failures and failures left after the last retry are mapped with the
            // model and key, so the key can be redacted.
            throw asGeminiException(error, model, apiKey)
        }

        // Take the last `model_output` step and its first non-blank text.
        val reply = response.steps
            .lastOrNull { it.type == MODEL_OUTPUT }
            ?.content
            ?.firstNotNullOfOrNull { it.text?.takeIf(String::isNotBlank) }
            ?: throw GeminiException(GeminiFailure.NoContent)

        return try {
            // The reply is model text, so it can still fail to match GeneratedRecipe.
            json.decodeFromString(GeneratedRecipe.serializer(), reply)
        } catch (error: IllegalArgumentException) {
            // SerializationException is an IllegalArgumentException; an unparseable reply is a
            // schema mismatch, with the detail redacted of the API key.
            throw GeminiException(
                GeminiFailure.SchemaMismatch(redact(error.message ?: "unparseable", apiKey)),
                error,
            )
        }
    }

    /**
     * Retry 5xx and I/O failures; 4xx, unknown hosts and unreachable routes are permanent.
     */
    private fun isTransient(error: Throwable): Boolean = when (error) {
        is HttpException -> error.code() in 500..599
        is UnknownHostException -> false
        is NoRouteToHostException -> false
        is IOException -> true
        else -> false
    }

    // 180_000 ms is 3 minutes.
    companion object {
        /** Wall-clock budget for the whole call, including retries (3 min). */
        const val DEFAULT_BUDGET_MS = 180_000L
    }
}
