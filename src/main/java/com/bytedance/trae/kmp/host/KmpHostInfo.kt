/*
 * The read-only facts about the host that shared code depends on. KmpHostEnvironment forwards each
 * one to the configured implementation.
 */
package com.bytedance.trae.kmp.host

/** Facts about the host app, its device and the signed-in account, as shared code reads them. */
interface KmpHostInfo {
    val isIOS: Boolean
    val isAndroid: Boolean
    val isDebug: Boolean
    /**
     * SettingsAboutStateFactory uses this to leave out the filing row.
     */
    val isOversea: Boolean
    val isMainland: Boolean
    val isLoggedIn: Boolean
    val isEnterprise: Boolean
    val isByteCloud: Boolean
    val enterpriseProductType: Int
    val languageCode: String
    val storeCountryCode: String
    val aiRegion: String
    val deviceId: String
    /**
     * SettingsAboutStateFactory shows this as the About page's version text.
     */
    val appVersionName: String
    val appVersionCode: Long
    val channel: String
    val packageType: String
    val osName: String
    val osVersion: String
    val deviceModel: String
    val deviceManufacturer: String
}
