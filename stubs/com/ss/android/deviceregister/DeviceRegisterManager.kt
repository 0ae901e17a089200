// Stand-in for the maker's device-registration SDK (DeviceRegisterManager), which the tree does not
// hold: keeps the listeners added for device-config updates. No registration server exists here,
// so nothing reports an update to them.
package com.ss.android.deviceregister

import java.util.concurrent.CopyOnWriteArrayList

class DeviceRegisterManager {

    interface OnDeviceConfigUpdateListener {
        fun onDidLoadLocally(didLoadLocally: Boolean)

        fun onRemoteConfigUpdate(requestSuccess: Boolean, configChanged: Boolean)

        fun onDeviceRegistrationInfoChanged(deviceId: String?, installId: String?)
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<OnDeviceConfigUpdateListener>()

        @JvmStatic
        fun addOnDeviceConfigUpdateListener(listener: OnDeviceConfigUpdateListener) {
            listeners.add(listener)
        }
    }
}
