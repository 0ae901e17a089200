/*
 * Both destinations carry only a URL string, so whoever handles a row picks how to open it from
 * which case it receives.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

/** Where an About row leads: a web page the app opens, or one handed to a browser with its title. */
sealed interface SettingsAboutDestination {
    data class WebUrl(val url: String) : SettingsAboutDestination
    data class ExternalBrowser(val url: String) : SettingsAboutDestination
}
