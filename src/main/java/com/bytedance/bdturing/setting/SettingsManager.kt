package com.bytedance.bdturing.setting

/** The verification SDK's settings. */
object SettingsManager {
    /** Whether back on the first page of a verification cancels it. */
    val verifyCancellable: Boolean = true
}
