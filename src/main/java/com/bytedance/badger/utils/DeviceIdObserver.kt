/*
 * Delivers a device id to a BadgerDidReadyCallback. If the getter already returns a non-empty id,
 * the callback runs at once. Otherwise the code picks one of two tracking libraries through
 * reflection and registers an observer object with it. A reflective AppLog flag chooses the
 * DeviceRegisterManager route, and any failure on that route falls back to the AppLog
 * addDataObserver route. notifyDidReady is a once-only gate backed by object-wide state.
 */
package com.bytedance.badger.utils

import com.bytedance.badger.BadgerDidReadyCallback
import com.bytedance.badger.BadgerLog
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reports the device id right away when it is known, otherwise registers a reflective observer
 * on DeviceRegisterManager or AppLog.
 */
object DeviceIdObserver {
    /**
     * Shared by every callback: after the first successful compareAndSet, no later notifyDidReady
     * call reaches its callback.
     */
    private val readyNotified = AtomicBoolean(false)

    fun observeDeviceId(
        deviceIdGetter: () -> String,
        callback: BadgerDidReadyCallback
    ) {
        // The immediate path calls the callback directly and does not set readyNotified.
        val currentDeviceId = deviceIdGetter.invoke()
        if (currentDeviceId.isNotEmpty()) {
            callback.onDidReady(currentDeviceId)
            return
        }
        // A missing AppLog class, or any other failure while reading the flag, yields APPLOG; only
        // a flag that reads false or is not a Boolean yields DEVICE_REGISTER.
        val reportType =
            try {
                val appLogCls = Class.forName("com.ss.android.common.applog.AppLog")
                val switchNewDid = appLogCls.getMethod("getSwitchToBdtracker")
                val isSwitchToBdtracker = switchNewDid.invoke(null) as? Boolean ?: false
                if (isSwitchToBdtracker == true) ReportType.APPLOG else ReportType.DEVICE_REGISTER
            } catch (e: ClassNotFoundException) {
                ReportType.APPLOG
            } catch (t: Throwable) {
                BadgerLog.warn("DidReflect", "Failed to read AppLog switchToBdtracker: ${t.message}")
                ReportType.APPLOG
            }
        var registeredDeviceRegister = false
        if(reportType == ReportType.DEVICE_REGISTER) {
            try {
                val deviceRegisterCls = Class.forName("com.ss.android.deviceregister.DeviceRegisterManager")
                val observer = DeviceConfigObserver(deviceIdGetter, callback)
                // Picks the first public method with that name whose single parameter type accepts
                // the observer's class. Invoking it with a null receiver works only when the
                // method is static; otherwise invoke throws and the catch below handles it.
                val method = deviceRegisterCls.methods.firstOrNull { method ->
                    method.name == "addOnDeviceConfigUpdateListener" &&
                        method.parameterTypes.size == 1 &&
                        method.parameterTypes[0].isAssignableFrom(observer::class.java)
                }
                if (method == null) {
                    BadgerLog.warn(
                        "DidReflect",
                        "DeviceRegisterManager addOnDeviceConfigUpdateListener method is unavailable"
                    )
                } else {
                    method.invoke(null, observer)
                    BadgerLog.info(
                        "DidReflect",
                        "register device did observer success"
                    )
                    registeredDeviceRegister = true
                }
            } catch (t: Throwable) {
                BadgerLog.warn("DidReflect", "Failed to register DeviceRegister DID observer: ${t.message}")
            }
            // Returns only after a successful registration; a missing method or a thrown exception
            // falls through to the AppLog observer.
            if (registeredDeviceRegister) {
                return
            }
        }
        observeAppLogDid(deviceIdGetter, callback)
    }

    private fun observeAppLogDid(
        deviceIdGetter: () -> String,
        callback: BadgerDidReadyCallback
    ) {
        try {
            val appLogCls = Class.forName("com.bytedance.applog.AppLog")
            val observer = IdLoadedObserver(deviceIdGetter, callback)
            val method = appLogCls.methods.firstOrNull { method ->
                method.name == "addDataObserver" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0].isAssignableFrom(observer::class.java)
            }
            if (method == null) {
                BadgerLog.warn("DidReflect", "AppLog addDataObserver method is unavailable")
                return
            }
            method.invoke(null, observer)
            BadgerLog.info(
                "DidReflect",
                "register applog did observer success"
            )
        } catch (t: Throwable) {
            BadgerLog.warn("DidReflect", "Failed to register AppLog DID observer: ${t.message}")
        }
    }

    /**
     * compareAndSet lets exactly one caller, across all threads, invoke its callback.
     */
    internal fun notifyDidReady(callback: BadgerDidReadyCallback, did: String) {
        if (readyNotified.compareAndSet(false, true)) {
            callback.onDidReady(did)
        }
    }
}
