/*
 * Holds one URL string that Gson fills from the JSON key "url" and that Android can pass in a
 * Parcel, where it is stored as a single string.
 */
package com.bytedance.ug.sdk.share.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlList implements Serializable, Parcelable {

    @SerializedName("url")
    public String mUrl;


    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<UrlList> CREATOR = new Parcelable.Creator<UrlList>() {
        @Override
        public UrlList createFromParcel(Parcel in) {
            return new UrlList(in);
        }

        @Override
        public UrlList[] newArray(int size) {
            return new UrlList[size];
        }
    };

    public UrlList() {

    }

    /**
     * Reads back the one string writeToParcel wrote; any added field must be written and read in
     * the same order.
     */
    protected UrlList(Parcel in) {
        this.mUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
    }

}
