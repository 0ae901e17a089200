/*
 * Host hooks for two decision values; each returns 0 unless overridden.
 */
package com.bytedance.sdk.account.settings

abstract class IAccountHostSettingsDepend {

    open fun getDeviceTransferABValue(): Int {
        return 0
    }

    open fun getTokenInitDecision(): Int {
        return 0
    }
}
