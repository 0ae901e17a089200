/*
 * Verifies that a consented start wires up the shared code's host services. Key-value writes land
 * in the repo named trae_kmp, and the logged-in flag follows the stored JWT. The first login
 * assertion expects that no token is stored at start.
 */
package com.bytedance.trae.kmp

import com.bytedance.keva.Keva
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidKmpBridgeInitializerTest {

    @Test
    fun consentedStartGivesTheSharedCodeItsHostServices() {
        val app = startConsented()

        KmpKeyValueStorage.putString("draft", "hello")
        // Reads the repo directly instead of going through the shared storage, to show where the
        // write landed.
        assertEquals("hello", Keva.getRepo("trae_kmp").getString("draft", null))
        assertTrue(KmpHostEnvironment.isAndroid)
        assertFalse(KmpHostEnvironment.isLoggedIn)
        TraeAuthStorage.saveJwtToken("jwt", null)
        // The flag becomes true as soon as a token is saved, with no refresh step in between.
        assertTrue(KmpHostEnvironment.isLoggedIn)
    }
}
