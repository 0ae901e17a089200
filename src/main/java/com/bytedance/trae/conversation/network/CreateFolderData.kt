package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

// ---- Data DTOs ----

data class CreateFolderData(
    @SerializedName("folder") val folder: FolderNode? = null,
)
