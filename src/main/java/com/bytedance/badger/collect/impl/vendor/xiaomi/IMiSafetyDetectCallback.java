/*
 * Binder stub and proxy for a one-method callback. The receiving side subclasses Stub and
 * implements onResult; the sending side gets a Proxy from asInterface and calls onResult on it.
 * The proxy writes the interface token, then the value, then the error code, and Stub.onTransact
 * reads them back in that order, so both sides must keep DESCRIPTOR and the field order in step.
 */
package com.bytedance.badger.collect.impl.vendor.xiaomi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the system's safety-detect service hands back one answer: its value
 * and an error code.
 */
public interface IMiSafetyDetectCallback extends IInterface {

    void onResult(String value, int error) throws RemoteException;

    abstract class Stub extends Binder implements IMiSafetyDetectCallback {
        private static final String DESCRIPTOR =
                "com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectCallback";
        /**
         * The only call code; onTransact dispatches on this number, so both ends must agree on it.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so calls skip parceling,
         * and otherwise wraps the remote binder in a Proxy; a null binder gives null.
         */
        public static IMiSafetyDetectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiSafetyDetectCallback) {
                return (IMiSafetyDetectCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResult) {
                // Rejects a parcel whose interface token is not DESCRIPTOR before any field is
                // read.
                data.enforceInterface(DESCRIPTOR);
                String value = data.readString();
                int error = data.readInt();
                onResult(value, error);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMiSafetyDetectCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String value, int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    data.writeInt(error);
                    // Flags 0 makes this a two-way call that blocks until the receiver's
                    // onTransact returns; readException then rethrows whatever exception it wrote
                    // back.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
