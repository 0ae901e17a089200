/*
 * Takes the first entry of AppCompat's per-app locale list, falling back to Locale.getDefault()
 * when the list has none.
 */
package com.bytedance.trae.utils

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/** The language the app shows: the one chosen for the app, else the system's. */
object LocaleManager {
    fun getAppLocale(): Locale = AppCompatDelegate.getApplicationLocales()[0] ?: Locale.getDefault()
}
