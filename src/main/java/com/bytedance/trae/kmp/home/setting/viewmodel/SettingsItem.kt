/*
 * Settings row model: a key, optional trailing text, and flags defaulting to clickable,
 * non-destructive, with a trailing icon.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

data class SettingsItem(
    val key: SettingsItemKey,
    val trailingText: String? = null,
    val destructive: Boolean = false,
    val clickable: Boolean = true,
    val showTrailingIcon: Boolean = true,
)
