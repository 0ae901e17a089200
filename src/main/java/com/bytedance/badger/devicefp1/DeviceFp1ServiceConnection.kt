/*
 * Bridges Android binder callbacks to a DeviceFp1ServiceAbility and to a latch that a waiting
 * thread blocks on. Each callback first checks that it is still the ability's current connection,
 * so callbacks from a stale binding change nothing. A connect stores the interface and sets
 * realSupport, and a dead or null binding records a BindException. Each of those three releases
 * the latch, while a plain disconnect only clears the interface.
 */
package com.bytedance.badger.devicefp1

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class DeviceFp1ServiceConnection internal constructor(
    private val service: DeviceFp1ServiceAbility,
    private val latch: CountDownLatch,
    private val errorHolder: Ref.ObjectRef<BindException?>
) : ServiceConnection {

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        if (this.service.serviceConnection != this) return
        this.service.targetService = IDeviceFp1ServiceStub.asInterface(service)
        this.service.realSupport = this.service.targetService != null
        latch.countDown()
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        if (service.serviceConnection != this) return
        service.targetService = null
    }

    override fun onBindingDied(name: ComponentName?) {
        if (service.serviceConnection != this) return
        service.targetService = null
        errorHolder.element = BindException("service binding died, component=$name")
        latch.countDown()
    }

    override fun onNullBinding(name: ComponentName?) {
        if (service.serviceConnection != this) return
        errorHolder.element = BindException("service null binding, component=$name")
        latch.countDown()
    }
}
