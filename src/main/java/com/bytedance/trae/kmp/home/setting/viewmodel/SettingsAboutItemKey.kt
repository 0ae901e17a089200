/*
 * Names each entry in the settings About list by a fixed key.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

enum class SettingsAboutItemKey {
    Terms,
    Privacy,
    OpenSource,
    Help,
    Community,
    Contact,
    PersonalInfoList,
    ShareList,
    BusinessLicense,
    IcpFiling,
    PermissionUsage,
}
