/*
 * Answers the shared code's questions about the app, the device and the session on Android; each
 * property reads its source on every access, so values follow login, logout and locale changes
 * without a new object.
 */
package com.bytedance.trae.kmp

import android.os.Build
import com.bytedance.trae.BuildConfig
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.kmp.host.KmpHostInfo
import com.bytedance.trae.login.api.LoginPlatformConstants
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.utils.LocaleManager

/** The Android app, its device and the stored session, read anew on each access. */
internal class AndroidKmpHostInfo : KmpHostInfo {
    override val isIOS: Boolean get() = false
    override val isAndroid: Boolean get() = true
    override val isDebug: Boolean get() = AppHost.isDebug()
    override val isOversea: Boolean get() = AppHost.isOversea()
    override val isMainland: Boolean get() = !AppHost.isOversea()
    /**
     * Logged in means a non-empty stored JWT; a stored refresh token alone does not count.
     */
    override val isLoggedIn: Boolean get() = TraeAuthStorage.getJwtToken().isNotEmpty()
    override val isEnterprise: Boolean
        get() = TraeAuthStorage.getLoginPlatform() == LoginPlatformConstants.ENTERPRISE
    /**
     * Both platform checks read the same stored value, so isEnterprise and isByteCloud are never
     * both true.
     */
    override val isByteCloud: Boolean
        get() = TraeAuthStorage.getLoginPlatform() == LoginPlatformConstants.BYTECLOUD
    /** The stored session keeps no enterprise product type. */
    override val enterpriseProductType: Int get() = 0
    /**
     * For a locale of en-US this gives "en" and "US"; a locale without a country gives an empty
     * storeCountryCode.
     */
    override val languageCode: String get() = LocaleManager.getAppLocale().language
    override val storeCountryCode: String get() = LocaleManager.getAppLocale().country
    /**
     * A new login context provider is built on each read, so the region comes from the session
     * stored at that moment.
     */
    override val aiRegion: String get() = AndroidKmpLoginContextProvider().aiRegion.name
    override val deviceId: String get() = IApplog.getDeviceId()
    override val appVersionName: String get() = BuildConfig.VERSION_NAME
    override val appVersionCode: Long get() = BuildConfig.VERSION_CODE.toLong()
    override val channel: String get() = AppHost.buildChannel
    override val packageType: String get() = BuildConfig.FLAVOR
    override val osName: String get() = "Android"
    /**
     * orEmpty turns a null build field into an empty string.
     */
    override val osVersion: String get() = Build.VERSION.RELEASE.orEmpty()
    override val deviceModel: String get() = Build.MODEL.orEmpty()
    override val deviceManufacturer: String get() = Build.MANUFACTURER.orEmpty()
}
