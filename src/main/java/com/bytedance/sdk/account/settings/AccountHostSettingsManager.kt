/*
 * Forwards account settings to a host-supplied IAccountHostSettingsDepend set through
 * registerHostSettingsDepend; until one is set, an anonymous default subclass answers.
 */
package com.bytedance.sdk.account.settings

object AccountHostSettingsManager : IAccountHostSettingsDepend() {
    /**
     * Volatile so a depend registered on one thread is seen by readers on others.
     */
    @Volatile
    private var hostSettingsDepend: IAccountHostSettingsDepend = object : IAccountHostSettingsDepend() {}
    /**
     * Computed on first access and then kept, so a depend registered after that read has no effect
     * on it.
     */
    val tokenInitDecisionCache by lazy {
        hostSettingsDepend.getTokenInitDecision()
    }

    @JvmStatic
    fun registerHostSettingsDepend(settingsGetter: IAccountHostSettingsDepend) {
        hostSettingsDepend = settingsGetter
    }

    override fun getTokenInitDecision(): Int {
        return tokenInitDecisionCache
    }

    /**
     * Not cached, so each call asks whichever depend is current.
     */
    override fun getDeviceTransferABValue(): Int {
        return hostSettingsDepend.getDeviceTransferABValue()
    }

    @JvmStatic
    fun getHostSettingsDepend(): IAccountHostSettingsDepend = this
}
