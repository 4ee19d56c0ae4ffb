package net.torveza.vibecooker.data.mealie

import kotlinx.serialization.json.Json
import net.torveza.vibecooker.BuildConfig
import net.torveza.vibecooker.data.NoReplayOn503Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the [MealieApi] client for one instance. The OkHttp rules are those of the Gemini
 * clients: optional BASIC logging, no silent retry, HTTP/1.1 only, [NoReplayOn503Interceptor] as a
 * network interceptor and no redirect following.
 */
object MealieClientFactory {
    /** Unknown response keys are ignored; defaults are written, so the request flags always go out. */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** [provideToken] is read on each call and sent as `Authorization: Bearer <token>`. */
    fun create(baseUrl: String, provideToken: () -> String?): MealieApi {
        val client = OkHttpClient.Builder().apply {
            if (BuildConfig.HTTP_LOGGING) {
                addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            }
        }
            .addInterceptor { chain ->
                // A missing or blank token sends the request without the header.
                val token = provideToken()?.takeUnless { it.isBlank() }
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build(),
                )
            }
            .retryOnConnectionFailure(false)
            .protocols(listOf(Protocol.HTTP_1_1))
            .addNetworkInterceptor(NoReplayOn503Interceptor)
            .followSslRedirects(false)
            .followRedirects(false)
            .build()
        return Retrofit.Builder()
            // Retrofit needs the trailing slash to resolve the relative paths under the base URL.
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(MealieApi::class.java)
    }
}
