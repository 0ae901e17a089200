/*
 * Gson model holding an optional folder node parsed from a listing response.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListFolderData(
    @SerializedName("folder")
    val folder: FolderNode? = null
)
