package net.torveza.vibecooker.data.gemini

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import net.torveza.vibecooker.data.NoReplayOn503Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the [GeminiApi] Retrofit client.
 *
 * The OkHttp stack under every Gemini call ([buildClient]): an optional BASIC
 * logging interceptor, [ApiKeyInterceptor] (header auth — the key never enters
 * the URL), a 30s connect + 120s read timeout, retry-on-connection-failure off,
 * HTTP/1.1 only, [NoReplayOn503Interceptor] as a network interceptor, and no
 * redirect following.
 */
internal object GeminiClientFactory {
    /** Default base URL for [create]. */
    const val BASE_URL = "https://generativelanguage.googleapis.com/"
    const val INTERACTIONS_PATH = "v1/interactions"

    /**
     * JSON configuration for the wire format. `ignoreUnknownKeys` tolerates
     * fields the response adds; `encodeDefaults` writes properties that hold
     * their default values; `explicitNulls = false` omits null properties
     * instead of writing `null`; `isLenient` relaxes parsing.
     */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        isLenient = true
        explicitNulls = false
    }

    fun create(
        apiKeyProvider: () -> String?,
        enableLogging: Boolean = false,
        baseUrl: String = BASE_URL,
    ): GeminiApi {
        val client = buildClient(apiKeyProvider, enableLogging)

        val retrofit =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()

        return retrofit.create(GeminiApi::class.java)
    }

    internal fun buildClient(
        apiKeyProvider: () -> String?,
        enableLogging: Boolean = false,
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Added before ApiKeyInterceptor, so it runs first and logs the request before the key
        // header is set. BASIC logs request and response lines only, not headers.
        if (enableLogging) {
            builder.addInterceptor(
                HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC },
            )
        }

        // Application interceptors run once per call in the order added. The network interceptor
        // runs after them, around the actual exchange.
        return builder
            .addInterceptor(ApiKeyInterceptor(apiKeyProvider))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            // OkHttp must not silently reconnect and resend a request.
            .retryOnConnectionFailure(false)
            .protocols(listOf(Protocol.HTTP_1_1))
            .addNetworkInterceptor(NoReplayOn503Interceptor)
            // Redirects are not followed; a 3xx surfaces as its own status.
            .followSslRedirects(false)
            .followRedirects(false)
            .build()
    }
}
