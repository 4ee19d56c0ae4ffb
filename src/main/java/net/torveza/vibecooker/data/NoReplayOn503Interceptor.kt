package net.torveza.vibecooker.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor that keeps a 503 from being replayed: OkHttp repeats a request whose 503
 * answer carries `Retry-After: 0`, so the header is removed before OkHttp's retry sees it and the
 * caller gets the 503.
 */
object NoReplayOn503Interceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return if (response.code == 503) response.newBuilder().removeHeader("Retry-After").build() else response
    }
}
