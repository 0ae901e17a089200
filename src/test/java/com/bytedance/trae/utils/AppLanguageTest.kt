/*
 * Checks that KmpHostEnvironment follows the app locale: after an AppCompat screen starts it
 * reports the default locale's language, and after AppCompatDelegate.setApplicationLocales it
 * reports the chosen language and country. Screen is a bare subclass of
 * TraeCommonAppCompatActivity that exists only to be started.
 */
package com.bytedance.trae.utils

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import java.util.Locale
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLanguageTest {
    class Screen : TraeCommonAppCompatActivity()

    @Test
    fun theLanguageChosenForTheAppReachesTheSharedCode() {
        val app = startConsented()
        // An AppCompat screen runs under the app's theme
        Robolectric.buildActivity(Screen::class.java).setup()
        assertEquals(Locale.getDefault().language, KmpHostEnvironment.languageCode)

        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("ja-JP"))
        /**
         * The locale change is applied through the main looper, so it is idled before reading;
         * "ja-JP" is expected to yield "ja" and "JP".
         */
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ja", KmpHostEnvironment.languageCode)
        assertEquals("JP", KmpHostEnvironment.storeCountryCode)
    }
}
