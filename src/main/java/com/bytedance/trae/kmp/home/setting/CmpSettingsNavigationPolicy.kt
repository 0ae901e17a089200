/*
 * Device management uses the CMP screen only when the snapshot's deviceManagementEnabled flag is
 * set and isTraeWorkOffline is false, which is its default.
 */
package com.bytedance.trae.kmp.home.setting

import com.bytedance.trae.kmp.settings.CmpFeatureSnapshot

object CmpSettingsNavigationPolicy {

    fun useCmpDeviceManagement(
        snapshot: CmpFeatureSnapshot,
        isTraeWorkOffline: Boolean = false,
    ): Boolean = snapshot.deviceManagementEnabled && !isTraeWorkOffline
}
