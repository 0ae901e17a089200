/*
 * MediaItem is Parcelable so a list of chosen items can travel in an Intent result. It is written
 * and read as uri, name, type and size, in that order.
 */
package com.bytedance.trae.conversation.mediachoose.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A photo or video the user chose: where it is, its name, type and size in bytes. */
data class MediaItem(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
) : Parcelable {
    /**
     * This order must match createFromParcel exactly. A new field has to be added at the same
     * position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(fileName)
        dest.writeString(mimeType)
        dest.writeLong(sizeBytes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        /**
         * A missing uri makes requireNotNull throw IllegalArgumentException. Missing strings
         * become empty instead.
         */
        override fun createFromParcel(source: Parcel): MediaItem = MediaItem(
            requireNotNull(source.readParcelable(Uri::class.java.classLoader)),
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            source.readLong(),
        )

        override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
    }
}
