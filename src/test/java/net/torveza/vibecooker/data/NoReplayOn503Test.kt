package net.torveza.vibecooker.data

import net.torveza.vibecooker.data.gemini.GeminiClientFactory
import net.torveza.vibecooker.data.gemini.GeminiImageClientFactory
import net.torveza.vibecooker.localServer
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * OkHttp on its own repeats a request answered `503` with `Retry-After: 0`; the Gemini clients must
 * hand the 503 to the caller (MealieClientTest checks the Mealie client).
 */
class NoReplayOn503Test {

    @Test fun geminiClientsReturnThe503() {
        val clients = listOf(GeminiClientFactory.buildClient({ "k" }), GeminiImageClientFactory.buildClient({ "k" }))
        clients.forEach { client ->
            localServer().use { server ->
                server.enqueue(MockResponse().setResponseCode(503).setHeader("Retry-After", "0"))
                server.enqueue(MockResponse().setBody("{}"))

                client.newCall(Request.Builder().url(server.url("/v1/interactions")).build()).execute().use {
                    assertEquals(503, it.code)
                }
                assertEquals(1, server.requestCount)
            }
        }
    }
}
