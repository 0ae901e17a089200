/*
 * Binder interface of the identifier service: a per-uid request, a fetch of the exported result, a
 * check for an earlier request, and a state query.
 */
package com.bytedance.badger.devicefp1;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceFp1Service extends IInterface {
    /**
     * 申请设备唯一标识
     */
    int generateAppSecureKey(int uid) throws RemoteException;
    /**
     * 获取设备唯一标识
     * @return 操作结果
     */
    DeviceId1ExportResult getAppSecureKey(int uid);
    /**
     * 检查是否已经申请过
     */
    boolean hasAskAlready(int uid) throws RemoteException;

    int queryState(int uid) throws RemoteException;

}
