/*
 * Binder stub and proxy for the safety-detect server, whose three queries are numbered from
 * FIRST_CALL_TRANSACTION in declaration order. A client gets a Proxy through asInterface and calls
 * a query with its own IMiSafetyDetectCallback. The proxy writes the arguments and the callback's
 * binder into a parcel. Stub.onTransact reads them back in the same order, rebuilds the callback
 * with IMiSafetyDetectCallback.Stub.asInterface and calls the implementation. The reply only
 * confirms that the call went through; the answer comes later through the callback's onResult.
 */
package com.bytedance.badger.collect.impl.vendor.xiaomi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system's safety-detect service: each query takes the caller's common
 * parameters (JSON) and answers later through an {@link IMiSafetyDetectCallback}.
 */
public interface IMiSafetyDetectServer extends IInterface {

    void getTrustDeviceStatusInfo(String commonParams, String nonce, int serverVersion,
                                  IMiSafetyDetectCallback callback) throws RemoteException;

    void getRiskAppList(String commonParams, IMiSafetyDetectCallback callback)
            throws RemoteException;

    void getSimulatedTouchResult(String commonParams, long timestamp,
                                 IMiSafetyDetectCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMiSafetyDetectServer {
        private static final String DESCRIPTOR =
                "com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectServer";
        /**
         * getTrustDeviceStatusInfo is FIRST_CALL_TRANSACTION, getRiskAppList is +1 and
         * getSimulatedTouchResult is +2. Both ends dispatch on these numbers, so reordering them
         * would route a call to the wrong method.
         */
        static final int TRANSACTION_getTrustDeviceStatusInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getRiskAppList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSimulatedTouchResult = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process comes back as the local object, one from another process is
         * wrapped in a Proxy, and null stays null.
         */
        public static IMiSafetyDetectServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiSafetyDetectServer) {
                return (IMiSafetyDetectServer) local;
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
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR, as the callback stub
                // does.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTrustDeviceStatusInfo: {
                    // Each case checks the interface token first. It then reads fields in exactly
                    // the order the matching Proxy method wrote them; here that is commonParams,
                    // nonce, serverVersion and then the callback binder.
                    data.enforceInterface(DESCRIPTOR);
                    String commonParams = data.readString();
                    String nonce = data.readString();
                    int serverVersion = data.readInt();
                    // A null binder in the parcel becomes a null callback here, and the
                    // implementation receives it as is.
                    IMiSafetyDetectCallback callback =
                            IMiSafetyDetectCallback.Stub.asInterface(data.readStrongBinder());
                    getTrustDeviceStatusInfo(commonParams, nonce, serverVersion, callback);
                    // Marks the reply as free of exceptions; the query's result does not travel in
                    // the reply but goes to the callback.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRiskAppList: {
                    data.enforceInterface(DESCRIPTOR);
                    String commonParams = data.readString();
                    IMiSafetyDetectCallback callback =
                            IMiSafetyDetectCallback.Stub.asInterface(data.readStrongBinder());
                    getRiskAppList(commonParams, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSimulatedTouchResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String commonParams = data.readString();
                    // The timestamp travels as a 64-bit long, so writeLong in the proxy and
                    // readLong here must stay paired.
                    long timestamp = data.readLong();
                    IMiSafetyDetectCallback callback =
                            IMiSafetyDetectCallback.Stub.asInterface(data.readStrongBinder());
                    getSimulatedTouchResult(commonParams, timestamp, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMiSafetyDetectServer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getTrustDeviceStatusInfo(String commonParams, String nonce,
                                                 int serverVersion,
                                                 IMiSafetyDetectCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(commonParams);
                    data.writeString(nonce);
                    data.writeInt(serverVersion);
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into a null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 blocks this thread until the remote onTransact finishes, but the
                    // query's answer still arrives separately through the callback.
                    remote.transact(TRANSACTION_getTrustDeviceStatusInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getRiskAppList(String commonParams, IMiSafetyDetectCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(commonParams);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_getRiskAppList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getSimulatedTouchResult(String commonParams, long timestamp,
                                                IMiSafetyDetectCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(commonParams);
                    data.writeLong(timestamp);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_getSimulatedTouchResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
