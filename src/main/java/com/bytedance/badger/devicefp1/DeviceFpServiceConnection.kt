/*
 * Binding callbacks for the device-fingerprint service: connecting stores the interface and
 * disconnecting clears it, so readers of DeviceFp1.service must expect null in between.
 */
package com.bytedance.badger.devicefp1

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * The connection DeviceFp1.initialize binds with: keeps the connected interface in
 * DeviceFp1.service and runs the ready callback off the main thread, since it makes remote calls.
 */
class DeviceFpServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        DeviceFp1.service = IDeviceFp1ServiceStub.asInterface(service)
        // Each connection starts a new thread that runs ReadyCallbackRunnable with this
        // connection.
        Thread(ReadyCallbackRunnable(this)).start()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        DeviceFp1.service = null
    }
}
