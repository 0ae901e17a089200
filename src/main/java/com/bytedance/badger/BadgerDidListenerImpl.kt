/*
 * Hands each ready callback to DeviceIdObserver together with the core's device-id getter, which
 * the observer uses to read the id.
 */
package com.bytedance.badger

import com.bytedance.badger.utils.DeviceIdObserver

class BadgerDidListenerImpl(private val core: BadgerCore) : BadgerDidListener {
    override fun registerDidReadyCallback(callback: BadgerDidReadyCallback) {
        DeviceIdObserver.observeDeviceId(core.deviceIdGetter, callback)
    }
}
