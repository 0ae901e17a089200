/*
 * Packs five strings (id, title, url, document type, source) into an Android Parcel and reads them
 * back. writeToParcel and Creator.createFromParcel must keep the same field order, because the
 * parcel holds values by position only.
 */
package com.bytedance.trae.conversation

import android.os.Parcel
import android.os.Parcelable

data class ConversationInitialDocument(
    val id: String,
    val title: String,
    val url: String,
    val documentType: String,
    val source: String
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(documentType)
        dest.writeString(source)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ConversationInitialDocument> {
        override fun createFromParcel(parcel: Parcel): ConversationInitialDocument {
            // Each !! throws on a null string; the constructor's non-null types keep writeToParcel
            // from ever writing one.
            return ConversationInitialDocument(
                id = parcel.readString()!!,
                title = parcel.readString()!!,
                url = parcel.readString()!!,
                documentType = parcel.readString()!!,
                source = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConversationInitialDocument?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConversationInitialDocument> = Creator()
    }
}
