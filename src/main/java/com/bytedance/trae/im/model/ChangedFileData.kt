/*
 * Gson model of the changed files of one kind: per-file entries with path, action, inserted and
 * deleted line counts, and content after the change.
 */
package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** Files of one kind a turn changed. */
data class ChangedFileData(@SerializedName("file_diff_infos") val fileDiffInfos: List<FileDiffInfo>? = null) {
    data class FileDiffInfo(
        @SerializedName("file_path") val filePath: String? = null,
        @SerializedName("html_render") val htmlRender: Boolean? = null,
        @SerializedName("file_action") val fileAction: String? = null,
        @SerializedName("insert_line_count") val insertLineCount: Int? = null,
        @SerializedName("delete_line_count") val deleteLineCount: Int? = null,
        @SerializedName("after_content") val afterContent: String? = null,
    )
}

/**
 * Lets other code, such as ArtifactData.MergeProducts, name the nested type as just FileDiffInfo.
 */
typealias FileDiffInfo = ChangedFileData.FileDiffInfo
