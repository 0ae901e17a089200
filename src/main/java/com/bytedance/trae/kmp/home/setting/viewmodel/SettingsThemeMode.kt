/*
 * Maps each theme mode to its stored string value and back.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

enum class SettingsThemeMode(val value: String) {
    Light("light"),
    Dark("dark"),
    System("system");

    companion object {
        /**
         * Null or any unmatched string, such as "foo", yields Light.
         */
        fun fromValue(value: String?): SettingsThemeMode {
            return when (value) {
                Dark.value -> Dark
                System.value -> System
                else -> Light
            }
        }
    }
}
