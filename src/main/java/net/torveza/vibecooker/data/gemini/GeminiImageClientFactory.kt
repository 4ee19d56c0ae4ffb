/*
 * Builds the Retrofit interface for image calls on an OkHttp client that adds the API key through
 * ApiKeyInterceptor, can log, and speaks HTTP/1.1 only. create puts the recipe client's shared
 * JSON converter on the client from buildClient, which can also be used alone. The client never
 * retries after a connection failure and follows no redirects.
 */
package net.torveza.vibecooker.data.gemini

import java.util.concurrent.TimeUnit

import net.torveza.vibecooker.data.NoReplayOn503Interceptor

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds a [GeminiImageApi] Retrofit client. Reuses the wire-format [Json] of the recipe
 * client.
 */
object GeminiImageClientFactory {

    /**
     * The read timeout for image replies. The connect timeout is the same 30 seconds, written
     * inline in buildClient.
     */
    private const val IMAGE_READ_TIMEOUT_SECONDS = 30L

    /** Default image model. */
    const val DEFAULT_IMAGE_MODEL = "gemini-3.1-flash-image"

    /**
     * baseUrl defaults to the recipe client's base URL, so both clients call the same host unless
     * a caller overrides it.
     */
    fun create(
        apiKeyProvider: () -> String,
        enableLogging: Boolean = false,
        baseUrl: String = GeminiClientFactory.BASE_URL,
    ): GeminiImageApi {
        val json = GeminiClientFactory.json
        val contentType = "application/json".toMediaType()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(buildClient(apiKeyProvider, enableLogging))
            .addConverterFactory(json.asConverterFactory(contentType))
            .build()
            .create(GeminiImageApi::class.java)
    }

    /**
     * The HTTP client alone.
     */
    internal fun buildClient(
        apiKeyProvider: () -> String,
        enableLogging: Boolean = false,
    ): OkHttpClient = OkHttpClient.Builder().apply {
        // Logging is added before the key interceptor, so it runs first among the application
        // interceptors. At BASIC level it logs only the request and response lines.
        if (enableLogging) addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
    }
        .addInterceptor(ApiKeyInterceptor(apiKeyProvider))
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(IMAGE_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .protocols(listOf(Protocol.HTTP_1_1))
        // Never replay a request after a 503.
        .addNetworkInterceptor(NoReplayOn503Interceptor)
        .followSslRedirects(false)
        .followRedirects(false)
        .build()
}
