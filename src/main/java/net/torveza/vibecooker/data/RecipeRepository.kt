package net.torveza.vibecooker.data

import net.torveza.vibecooker.data.gemini.GeminiException
import net.torveza.vibecooker.data.gemini.GeminiRecipeGenerator
import net.torveza.vibecooker.data.gemini.RecipeImageGenerator
import net.torveza.vibecooker.data.mealie.JsonLdMapper
import net.torveza.vibecooker.data.mealie.MealieApi
import net.torveza.vibecooker.data.mealie.MealieException
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.asMealieException
import net.torveza.vibecooker.data.mealie.dto.CreateRecipeFromJsonRequest
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.domain.RecipeRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Facade over the Gemini generation client and the Mealie client, used by the presentation layer.
 *
 * Generation and image generation surface the client's typed [GeminiException]s on failure.
 * Publishing maps the AI [GeneratedRecipe] to schema.org JSON-LD and posts it to Mealie's
 * create-from-JSON endpoint; a failure is re-thrown as a [MealieException]. [uploadImage]
 * attaches a generated illustration to the created recipe.
 */
class RecipeRepository(
    private val generator: GeminiRecipeGenerator,
    private val imageGenerator: RecipeImageGenerator,
    private val mealieApi: MealieApi,
    /** The disclaimer passed to the JSON-LD mapping. */
    private val disclaimer: String,
) {
    /** Generates a recipe for [request]. Throws a [GeminiException] on failure. */
    @Throws(GeminiException::class)
    suspend fun generate(request: RecipeRequest): GeneratedRecipe = generator.generate(request)

    /** Generates an illustration of [recipe]. Throws a [GeminiException] on failure. */
    @Throws(GeminiException::class)
    suspend fun generateImage(recipe: GeneratedRecipe): GeneratedImage = imageGenerator.generate(recipe)

    /**
     * Uploads [image] to the published recipe [slug] as `<slug>.<extension>`, sending the
     * extension as a form field too. Throws a [MealieException] on failure, including when the
     * image type has no known extension.
     */
    @Throws(MealieException::class)
    suspend fun uploadImage(slug: String, image: GeneratedImage) {
        // Checked before the try, so an unknown image type fails without any network call.
        val ext = image.extension ?: throw MealieException(
            MealieFailure.BadResponse("unsupported image type"),
        )
        try {
            // For example, slug "pancakes" with extension "png" gives the file name
            // "pancakes.png".
            val body = MultipartBody.Part.createFormData(
                "image",
                "$slug.$ext",
                image.bytes.toRequestBody(image.canonicalMimeType.toMediaType()),
            )
            val extField = ext.toRequestBody("text/plain".toMediaType())
            mealieApi.uploadRecipeImage(slug, body, extField)
        } catch (throwable: Throwable) {
            // Normalise here, in the data layer, so UI callers only ever see a MealieException.
            throw throwable.asMealieException()
        }
    }

    /**
     * Converts [recipe] to schema.org JSON-LD and publishes it to Mealie, returning the created
     * recipe's slug. Throws a [MealieException] on failure.
     */
    suspend fun publish(recipe: GeneratedRecipe): String {
        // Wraps any failure from building the payload or calling Mealie; the slug check below sits
        // outside this try and raises its own BadResponse.
        val slug = try {
            // The JSON-LD travels as a string in the data field, not as a nested object.
            val payload = CreateRecipeFromJsonRequest(
                data = JsonLdMapper.toJsonLdString(recipe, disclaimer),
            )
            mealieApi.createRecipeFromJson(payload)
        } catch (throwable: Throwable) {
            // Normalise here, in the data layer, so UI callers only ever see a MealieException.
            throw throwable.asMealieException()
        }
        // Trimmed before the check, so a whitespace-only reply such as "  " counts as empty, and a
        // returned slug never carries surrounding whitespace.
        return slug.trim().takeIf { it.isNotEmpty() }
            ?: throw MealieException(MealieFailure.BadResponse("empty slug"))
    }
}
