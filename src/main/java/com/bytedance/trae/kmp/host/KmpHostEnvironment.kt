/*
 * Implements KmpHostInfo by forwarding every property to an info object set by configure, which
 * lets it serve as the default host info elsewhere. Nothing is cached, so every read goes to the
 * current info object.
 */
package com.bytedance.trae.kmp.host

/** The host info the app configured at start; every read goes to it. */
object KmpHostEnvironment : KmpHostInfo {
    /**
     * lateinit, so reading any property before configure throws
     * UninitializedPropertyAccessException. Calling configure again replaces the info for every
     * later read.
     */
    private lateinit var info: KmpHostInfo

    fun configure(info: KmpHostInfo) {
        this.info = info
    }

    override val isIOS: Boolean get() = info.isIOS
    @JvmName("isIOSFunction")
    fun isIOS(): Boolean = info.isIOS
    override val isAndroid: Boolean get() = info.isAndroid
    override val isDebug: Boolean get() = info.isDebug
    @JvmName("isDebugFunction")
    fun isDebug(): Boolean = info.isDebug
    /**
     * isOversea and isMainland are read separately from the info object; nothing here forces one
     * to be the opposite of the other.
     */
    override val isOversea: Boolean get() = info.isOversea
    @JvmName("isOverseaFunction")
    fun isOversea(): Boolean = info.isOversea
    override val isMainland: Boolean get() = info.isMainland
    override val isLoggedIn: Boolean get() = info.isLoggedIn
    override val isEnterprise: Boolean get() = info.isEnterprise
    override val isByteCloud: Boolean get() = info.isByteCloud
    override val enterpriseProductType: Int get() = info.enterpriseProductType
    override val languageCode: String get() = info.languageCode
    @JvmName("languageCodeFunction")
    fun getLanguageCode(): String = info.languageCode
    override val storeCountryCode: String get() = info.storeCountryCode
    override val aiRegion: String get() = info.aiRegion
    override val deviceId: String get() = info.deviceId
    override val appVersionName: String get() = info.appVersionName
    override val appVersionCode: Long get() = info.appVersionCode
    override val channel: String get() = info.channel
    override val packageType: String get() = info.packageType
    override val osName: String get() = info.osName
    override val osVersion: String get() = info.osVersion
    override val deviceModel: String get() = info.deviceModel
    override val deviceManufacturer: String get() = info.deviceManufacturer
}
