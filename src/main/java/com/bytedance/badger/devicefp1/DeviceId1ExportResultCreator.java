/*
 * Parcelable.Creator that builds DeviceId1ExportResult objects from a Parcel through their Parcel
 * constructor, and makes typed arrays of them.
 */
package com.bytedance.badger.devicefp1;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceId1ExportResultCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new DeviceId1ExportResult(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new DeviceId1ExportResult[size];
    }
}
