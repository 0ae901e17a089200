package com.bytedance.badger.utils

import com.bytedance.badger.BadgerDidReadyCallback
import com.ss.android.deviceregister.DeviceRegisterManager

internal class DeviceConfigObserver(
    private val deviceIdGetter: () -> String,
    private val callback: BadgerDidReadyCallback
) : DeviceRegisterManager.OnDeviceConfigUpdateListener {
    /**
     * Local loads and successful remote updates read the id from deviceIdGetter; a failed remote
     * request notifies nothing.
     */
    override fun onDidLoadLocally(didLoadLocally: Boolean) {
        if (didLoadLocally) {
            notifyDeviceId(deviceIdGetter())
        }
    }

    override fun onRemoteConfigUpdate(requestSuccess: Boolean, configChanged: Boolean) {
        if (requestSuccess) {
            notifyDeviceId(deviceIdGetter())
        }
    }

    override fun onDeviceRegistrationInfoChanged(deviceId: String?, installId: String?) {
        notifyDeviceId(deviceId)
    }

    private fun notifyDeviceId(id: String?) {
        // Null or empty ids are dropped with no fallback, unlike IdLoadedObserver.
        if (!id.isNullOrEmpty()) {
            DeviceIdObserver.notifyDidReady(callback, id)
        }
    }
}
