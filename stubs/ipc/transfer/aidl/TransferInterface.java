// Stand-in for the binder-transfer helper library's TransferInterface (ipc.transfer.aidl): hands a
// binder to the service behind another binder.
package ipc.transfer.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface TransferInterface {
    String DESCRIPTOR = "ipc.transfer.aidl.TransferInterface";

    boolean transfer(IBinder binder, IBinder target) throws RemoteException;
}
