package net.torveza.vibecooker.data.mealie

import net.torveza.vibecooker.data.mealie.dto.CreateRecipeFromJsonRequest
import net.torveza.vibecooker.data.mealie.dto.MealieUserDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Retrofit interface for the Mealie REST API. Paths are relative, so a base URL with a path
 * prefix keeps it. The bearer token is added per request by [MealieClientFactory]; HTTP errors
 * surface as [retrofit2.HttpException] and are mapped by [asMealieException].
 */
interface MealieApi {
    /** The user the token belongs to; used to check a URL and token before they are saved. */
    @GET("api/users/self")
    suspend fun getCurrentUser(): MealieUserDto

    /** Creates a recipe from JSON-LD; Mealie answers with the new recipe's slug. */
    @POST("api/recipes/create/html-or-json")
    suspend fun createRecipeFromJson(@Body body: CreateRecipeFromJsonRequest): String

    @Multipart
    @PUT("api/recipes/{slug}/image")
    suspend fun uploadRecipeImage(
        @Path("slug") slug: String,
        @Part image: MultipartBody.Part,
        @Part("extension") extension: RequestBody,
    )
}
