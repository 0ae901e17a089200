package com.bytedance.trae.kmp.home.setting.viewmodel

import org.jetbrains.compose.resources.StringResource

/** One row of the About page: its key, its title and where a tap leads. */
data class SettingsAboutItem(
    val key: SettingsAboutItemKey,
    val title: StringResource,
    val destination: SettingsAboutDestination,
)
