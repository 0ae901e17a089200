/*
 * Turns an IBinder into an IDeviceFp1Service. A same-process object registered under the
 * descriptor is returned directly; any other binder is wrapped in DeviceFp1ServiceProxy, so its
 * calls go through transactions.
 */
package com.bytedance.badger.devicefp1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.bytedance.badger.BadgerCore;

public abstract class IDeviceFp1ServiceStub extends Binder implements IDeviceFp1Service {
    /**
     * Zero transaction flags; the proxy references it after transact returns false.
     */
    public static final int NO_FLAGS = 0;

    public IDeviceFp1ServiceStub() {
    }

    /**
     * A null binder yields null rather than a proxy.
     */
    public static IDeviceFp1Service asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }

        // queryLocalInterface finds an object only when it was registered in this process under
        // the same descriptor string.
        IInterface iin = obj.queryLocalInterface(BadgerCore.Companion.getObfString(8637716764762599524L));
        if (((iin != null) && (iin instanceof com.bytedance.badger.devicefp1.IDeviceFp1Service))) {
            return ((com.bytedance.badger.devicefp1.IDeviceFp1Service) iin);
        }

        return new DeviceFp1ServiceProxy(obj);
    }
}
