/*
 * Client side of the Binder interface. Each call writes the interface token and the uid into a
 * Parcel and sends it with a fixed transaction code: 1 generate, 2 fetch, 3 has-asked, 7 query
 * state. It then reads the reply's exception status before the result. The remote side must use
 * the same codes and field order. Parcels are obtained for each call and recycled in finally
 * blocks, so they go back to the pool even when transact or readException throws.
 */
package com.bytedance.badger.devicefp1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bytedance.badger.BadgerCore;

public class DeviceFp1ServiceProxy implements IDeviceFp1Service {
    /**
     * The binder that IDeviceFp1ServiceStub.asInterface wraps when no local object matches.
     */
    private IBinder remote;

    DeviceFp1ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int generateAppSecureKey(int uid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int res;
        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(uid);
            if (!remote.transact(1, data, reply, 0)) {
                int ignored = IDeviceFp1ServiceStub.NO_FLAGS;
            }
            // Must run before the result is read, because the reply starts with the exception
            // status. If the remote side wrote an exception, it is rethrown here.
            reply.readException();
            res = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public DeviceId1ExportResult getAppSecureKey(int uid) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            DeviceId1ExportResult _result;
            try {
                data.writeInterfaceToken(getInterfaceDescriptor());
                data.writeInt(uid);
                if (!remote.transact(2, data, reply, 0)) {
                    int ignored = IDeviceFp1ServiceStub.NO_FLAGS;
                }
                reply.readException();
                // A nonzero int means a parcelled result follows; 0 means the remote side returned
                // null.
                if ((0 != reply.readInt())) {
                    _result = (DeviceId1ExportResult) DeviceId1ExportResult.CREATOR.createFromParcel(reply);
                } else {
                    _result = null;
                }
            } finally {
                reply.recycle();
                data.recycle();
            }
            return _result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean hasAskAlready(int uid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res;
        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(uid);
            if (!remote.transact(3, data, reply, 0)) {
                int ignored = IDeviceFp1ServiceStub.NO_FLAGS;
            }
            reply.readException();
            // The boolean arrives as an int; any nonzero value is true.
            res = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public int queryState(int uid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int res;
        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(uid);
            if (!remote.transact(7, data, reply, 0)) {
                int ignored = IDeviceFp1ServiceStub.NO_FLAGS;
            }
            reply.readException();
            res = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /**
     * Must equal the descriptor used by asInterface's queryLocalInterface and the token the
     * service checks. DeviceFp1 uses the same string as its bind action.
     */
    public String getInterfaceDescriptor() {
        return BadgerCore.Companion.getObfString(8637716764762599524L);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
