/*
 * File-private enum with two constants, Theme and Language.
 */
package com.bytedance.trae.kmp.home.setting.ui

private enum class SettingsPopupType {
    Theme,
    Language,
}
