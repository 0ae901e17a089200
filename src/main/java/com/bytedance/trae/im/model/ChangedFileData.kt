package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** Files of one kind a turn changed. */
data class ChangedFileData(@SerializedName("file_diff_infos") val fileDiffInfos: List<FileDiffInfo>? = null) {
    data class FileDiffInfo(
        @SerializedName("file_path") val filePath: String? = null,
        @SerializedName("html_render") val htmlRender: Boolean? = null,
    )
}
