/*
 * Carries CLI and project details for quick project creation as a Parcelable, so it can travel in
 * a Parcel. It writes six fields in a fixed order, and Creator reads them back in that same order.
 */
package com.bytedance.trae.conversation

import android.os.Parcel
import android.os.Parcelable

data class ProjectQuickCreateContext(
    val cliId: String,
    val cliType: String,
    val projectPath: String?,
    val groupToken: String = "",
    val isDefaultFolder: Boolean = false,
    val initialMode: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cliId)
        dest.writeString(cliType)
        dest.writeString(projectPath)
        dest.writeString(groupToken)
        // The flag is written as 1 or 0, and the reader turns any nonzero int back into true.
        dest.writeInt(if (isDefaultFolder) 1 else 0)
        dest.writeString(initialMode)
    }

    class Creator : Parcelable.Creator<ProjectQuickCreateContext> {
        /**
         * Reads must match the write order; a null cliId, cliType or groupToken throws
         * NullPointerException here.
         */
        override fun createFromParcel(source: Parcel): ProjectQuickCreateContext {
            return ProjectQuickCreateContext(
                cliId = source.readString()!!,
                cliType = source.readString()!!,
                projectPath = source.readString(),
                groupToken = source.readString()!!,
                isDefaultFolder = source.readInt() != 0,
                initialMode = source.readString()
            )
        }

        override fun newArray(size: Int): Array<ProjectQuickCreateContext?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup finds by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectQuickCreateContext> = Creator()
    }
}
