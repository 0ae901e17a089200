/*
 * Parcelable reply with a result code and a byte payload. The constructor reads the int first and
 * the byte array second, the same order writeToParcel writes them. CREATOR rebuilds instances
 * through DeviceId1ExportResultCreator.
 */
package com.bytedance.badger.devicefp1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's reply to getAppSecureKey: a result code (0 = success) and the exported payload.
 */
public class DeviceId1ExportResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DeviceId1ExportResultCreator();

    public int resultCode;
    public byte[] exportData;

    DeviceId1ExportResult(Parcel source) {
        resultCode = source.readInt();
        exportData = source.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeByteArray(exportData);
    }
}
