/*
 * Checks how toUri splits a string into scheme, authority, path, query and fragment, and that each
 * part is percent-decoded while '+' stays as it is. It also checks that the separator argument
 * turns backslashes into slashes, and that only the first colon ends the scheme.
 */
package com.bytedance.kmp.image.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UriTest {
    @Test
    fun partsArePercentDecodedButPlusIsKept() {
        val uri = "https://host:8080/a%20b/c+d.png?x=%C3%A9#top".toUri()
        assertEquals("https", uri.scheme)
        assertEquals("host:8080", uri.authority)
        assertEquals("/a b/c+d.png", uri.path)
        assertEquals("x=é", uri.query)
        assertEquals("top", uri.fragment)
    }

    @Test
    fun aWindowsPathHasNoSchemeAndSlashSeparators() {
        // With "\\" as the separator, "C:" is kept at the start of the path instead of being read
        // as a scheme.
        val uri = "C:\\dir\\file.png".toUri("\\")
        assertNull(uri.scheme)
        assertEquals("C:/dir/file.png", uri.path)
    }

    @Test
    fun aNonAsciiCharacterBesideAnEscapeIsKept() {
        assertEquals("/été 2024.png", "/été%202024.png".toUri().path)
    }

    @Test
    fun aLaterColonInTheSchemeSpecificPartStaysInThePath() {
        val uri = "urn:isbn:0451450523".toUri()
        assertEquals("urn", uri.scheme)
        assertEquals("isbn:0451450523", uri.path)
    }
}
