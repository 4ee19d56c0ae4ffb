/*
 * Adds the provider's API key as an `x-goog-api-key` header on each outgoing request, passing the
 * request through unchanged when the key is null or blank.
 */
package net.torveza.vibecooker.data.gemini

import okhttp3.Interceptor
import okhttp3.Response

internal class ApiKeyInterceptor(
    private val apiKeyProvider: () -> String?,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The provider is called on every request, so a key changed between calls applies to the
        // next request; a blank key is treated as absent.
        val apiKey = apiKeyProvider().takeUnless { it.isNullOrBlank() }

        val request =
            if (apiKey != null) {
                chain.request().newBuilder()
                    .header("x-goog-api-key", apiKey)
                    .build()
            } else {
                chain.request()
            }

        return chain.proceed(request)
    }
}
