/*
 * Captures the CMP page flags at one moment by copying a reader's result into an immutable data
 * class.
 */
package com.bytedance.trae.kmp.settings

data class CmpFeatureSnapshot(
    val settingsDetailsEnabled: Boolean,
    val siteMessageEnabled: Boolean,
    val deviceManagementEnabled: Boolean,
) {
    companion object {
        /**
         * Calls read exactly once, so all three flags come from the same reading.
         */
        fun create(reader: CmpFeatureConfigReader): CmpFeatureSnapshot {
            val values = reader.read()
            return CmpFeatureSnapshot(
                settingsDetailsEnabled = values.settingsDetailsEnabled,
                siteMessageEnabled = values.siteMessageEnabled,
                deviceManagementEnabled = values.deviceManagementEnabled,
            )
        }
    }
}
