/*
 * Checks that UrlNormalizer trims spaces, lower-cases scheme and host, and drops the default port
 * and the trailing slash. It also checks that anything other than an http or https URL with a host
 * is rejected.
 */
package net.torveza.vibecooker.data.mealie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UrlNormalizerTest {

    @Test fun canonicalFormWithoutTrailingSlash() {
        assertEquals("https://mealie.example.com", UrlNormalizer.normalize("  HTTPS://Mealie.Example.COM/ "))
        assertEquals("https://mealie.example.com", UrlNormalizer.normalize("https://mealie.example.com:443"))
        // A non-default port and a path are kept; only the trailing slash is removed.
        assertEquals("http://10.0.0.2:9000/mealie", UrlNormalizer.normalize("http://10.0.0.2:9000/mealie/"))
    }

    @Test fun nonHttpOrHostlessOrGarbageIsRejected() {
        // Each rejected input must give null and is passed as the assertion message.
        listOf("ftp://mealie.example.com", "https://", "mealie.example.com", "not a url", "").forEach {
            assertNull(it, UrlNormalizer.normalize(it))
        }
    }

    @Test fun cleartextMeansHttp() {
        assertTrue(UrlNormalizer.isCleartext(" HTTP://mealie.lan"))
        assertFalse(UrlNormalizer.isCleartext("https://mealie.example.com"))
    }
}
