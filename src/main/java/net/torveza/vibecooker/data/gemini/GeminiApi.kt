package net.torveza.vibecooker.data.gemini

import net.torveza.vibecooker.data.gemini.dto.InteractionRequest
import net.torveza.vibecooker.data.gemini.dto.InteractionResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface for the Gemini interactions endpoint: a single JSON POST to
 * `v1/interactions`, authenticated per request by [ApiKeyInterceptor] (the
 * `x-goog-api-key` header) and serialized by the kotlinx converter.
 *
 * The return type is the raw [InteractionResponse]; HTTP errors surface as
 * [retrofit2.HttpException] and are mapped by [asGeminiException].
 */
interface GeminiApi {
    /**
     * Relative path, appended to the base URL passed to GeminiClientFactory.create.
     */
    @POST(GeminiClientFactory.INTERACTIONS_PATH)
    suspend fun createInteraction(
        @Body body: InteractionRequest,
    ): InteractionResponse
}
