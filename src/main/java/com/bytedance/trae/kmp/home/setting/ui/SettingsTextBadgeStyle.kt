/*
 * File-private enum of three badge styles: Free, PublicCloud, Enterprise.
 */
package com.bytedance.trae.kmp.home.setting.ui

private enum class SettingsTextBadgeStyle {
    Free,
    PublicCloud,
    Enterprise,
}
