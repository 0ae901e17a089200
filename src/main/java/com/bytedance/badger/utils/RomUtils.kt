/*
 * Static helpers for vendor checks and for reading system properties through reflection.
 */
package com.bytedance.badger.utils

import android.os.Build

/** ROM checks and system property reads. */
object RomUtils {
    fun isOppo(): Boolean {
        // Compares either field without regard to case, so "OPPO" or "Oppo" in BRAND or
        // MANUFACTURER both match.
        return Build.BRAND.equals("oppo", ignoreCase = true) ||
            Build.MANUFACTURER.equals("oppo", ignoreCase = true)
    }

    /** The value of the system property key, or defaultValue when it is unset or unreadable. */
    fun systemPropertyGet(key: String, defaultValue: String): String {
        return try {
            // SystemProperties is a hidden framework class, so it is reached by reflection. Any
            // failure, a missing class or method included, falls back to defaultValue.
            val value = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
                .invoke(null, key, defaultValue) as String?
            value ?: defaultValue
        } catch (e: Throwable) {
            defaultValue
        }
    }
}
