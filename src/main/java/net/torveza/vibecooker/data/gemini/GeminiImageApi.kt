package net.torveza.vibecooker.data.gemini

import net.torveza.vibecooker.data.gemini.dto.ImageGenerationRequest
import net.torveza.vibecooker.data.gemini.dto.ImageGenerationResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Image generation: one JSON `POST` to `v1/models/{model}:generateContent`.
 * The model is a path parameter rather than part of a fixed URL. */
interface GeminiImageApi {
    /**
     * Retrofit percent-encodes the model value, so a slash in it is escaped instead of adding path
     * segments.
     */
    @POST("v1/models/{model}:generateContent")
    suspend fun generateImage(
        @Path("model") model: String,
        @Body body: ImageGenerationRequest,
    ): ImageGenerationResponse
}
