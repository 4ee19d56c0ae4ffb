package net.torveza.vibecooker.data.gemini

import java.util.Base64

import net.torveza.vibecooker.data.gemini.dto.ImageConfig
import net.torveza.vibecooker.data.gemini.dto.ImageContent
import net.torveza.vibecooker.data.gemini.dto.ImageGenerationConfig
import net.torveza.vibecooker.data.gemini.dto.ImageGenerationRequest
import net.torveza.vibecooker.data.gemini.dto.ImagePart
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.domain.GeneratedRecipe

/**
 * Renders a photograph of a generated recipe.
 *
 * Failures from the API are mapped through [asGeminiException], so image failures
 * surface as [GeminiException] like the other Gemini calls.
 *
 * @param api the image generation endpoint.
 * @param modelProvider supplies the image-generation model name on each call.
 * @param apiKeyProvider supplies the key on each call; it is also handed to the error
 *   mapping when a call fails.
 */
class RecipeImageGenerator(
    private val api: GeminiImageApi,
    private val modelProvider: () -> String,
    private val apiKeyProvider: () -> String?,
) {
    /**
     * Generates an image for [recipe].
     *
     * @throws GeminiException classified as [GeminiFailure.MissingApiKey] (before any
     *   network call), as mapped by [asGeminiException] when the call fails, or
     *   [GeminiFailure.NoImage] when the model returns no usable image
     */
    suspend fun generate(recipe: GeneratedRecipe): GeneratedImage {
        // A missing or blank key fails here, before the model name is read or any request is
        // built.
        val apiKey = apiKeyProvider()?.takeIf { it.isNotBlank() } ?: throw GeminiException(GeminiFailure.MissingApiKey)
        val model = modelProvider()

        val request = ImageGenerationRequest(
            contents = listOf(ImageContent(parts = listOf(ImagePart(ImagePrompt.build(recipe))))),
            generationConfig = ImageGenerationConfig(imageConfig = ImageConfig()),
        )

        val response =
            try {
                api.generateImage(model, request)
            } catch (throwable: Throwable) {
                // Any failure from the call is rethrown in mapped form, with the model name and
                // key passed to the mapping.
                throw asGeminiException(throwable, model, apiKey)
            }

        // The first part with non-blank inline data wins, across all candidates in order.
        // Candidates without content and parts without inline data are skipped.
        val inlineData =
            response.candidates.asSequence()
                .mapNotNull { it.content }
                .flatMap { it.parts.asSequence() }
                .mapNotNull { it.inlineData }
                .firstOrNull { !it.data.isNullOrBlank() }
                ?: throw GeminiException(GeminiFailure.NoImage)

        val bytes =
            try {
                Base64.getDecoder().decode(inlineData.data)
            } catch (e: IllegalArgumentException) {
                // Data that is not valid Base64 is reported as NoImage, with the decode error kept
                // as the cause.
                throw GeminiException(GeminiFailure.NoImage, e)
            }
        // Data that decodes to zero bytes counts as no image too.
        if (bytes.isEmpty()) throw GeminiException(GeminiFailure.NoImage)

        val image = GeneratedImage(bytes = bytes, mimeType = inlineData.mimeType.orEmpty())
        // An image whose MIME type yields no file extension is rejected, so callers only receive
        // images with a usable extension.
        if (image.extension == null) throw GeminiException(GeminiFailure.NoImage)
        return image
    }
}
