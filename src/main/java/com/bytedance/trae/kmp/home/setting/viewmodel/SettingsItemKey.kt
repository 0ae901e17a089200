/*
 * Declaration order is the display order, because items walks entries in sequence.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

/** The rows of the settings entry page, in the order they show. */
enum class SettingsItemKey {
    Notification,
    Account,
    AddDevice,
    Feedback,
    About,
    Logout,
}
