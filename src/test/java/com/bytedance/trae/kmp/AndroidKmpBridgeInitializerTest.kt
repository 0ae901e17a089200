package com.bytedance.trae.kmp

import android.app.Application
import android.content.Context
import com.bytedance.keva.Keva
import com.bytedance.trae.MainApplication
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class AndroidKmpBridgeInitializerTest {

    @Test
    fun consentedStartGivesTheSharedCodeItsHostServices() {
        val app: Application = RuntimeEnvironment.getApplication()
        PrivacyManager.agree(app)
        val next = MainApplication()
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        next.onCreate()

        KmpKeyValueStorage.putString("draft", "hello")
        assertEquals("hello", Keva.getRepo("trae_kmp").getString("draft", null))
        assertTrue(KmpHostEnvironment.isAndroid)
        assertFalse(KmpHostEnvironment.isLoggedIn)
        TraeAuthStorage.saveJwtToken("jwt", null)
        assertTrue(KmpHostEnvironment.isLoggedIn)
    }
}
