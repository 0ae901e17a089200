// Stand-in for the binder-transfer helper library's TransferHelper (ipc.transfer.aidl): a plain
// AIDL-style proxy that sends both binders to the remote service in one transaction.
package ipc.transfer.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TransferHelper {
    private TransferHelper() {
    }

    public static TransferInterface asInterface(final IBinder remote) {
        return new TransferInterface() {
            @Override
            public boolean transfer(IBinder binder, IBinder target) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    data.writeStrongBinder(target);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
