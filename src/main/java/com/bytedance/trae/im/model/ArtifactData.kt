/*
 * Gson models of a turn's artifacts; every field is nullable, so a key the JSON lacks reads as
 * null, not as an empty list. Most file kinds share ChangedFileData, videos and skills have their
 * own shapes, and merges reuse FileDiffInfo for the files they touched.
 */
package com.bytedance.trae.im.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** What a turn produced: previews and the files it changed, by kind. */
data class ArtifactData(
    @SerializedName("previews") val previews: List<PreviewData>? = null,
    @SerializedName("changed_docs") val changedDocs: ChangedFileData? = null,
    @SerializedName("changed_images") val changedImages: ChangedFileData? = null,
    @SerializedName("changed_sheets") val changedSheets: ChangedFileData? = null,
    @SerializedName("changed_slides") val changedSlides: ChangedFileData? = null,
    @SerializedName("changed_codes") val changedCodes: ChangedFileData? = null,
    @SerializedName("changed_videos") val changedVideos: ChangedVideoData? = null,
    @SerializedName("changed_skills") val changedSkills: ChangedSkillData? = null,
    @SerializedName("merge_products") val mergeProducts: MergeProducts? = null,
) {
    /** A merge the turn made: its branches, the files it touched and its totals. */
    data class MergeProducts(
        @SerializedName("source_branch") val sourceBranch: String? = null,
        @SerializedName("target_branch") val targetBranch: String? = null,
        @SerializedName("file_diff_infos") val fileDiffInfos: List<FileDiffInfo>? = null,
        @SerializedName("total_diff_info") val totalDiffInfo: TotalDiffInfo? = null,
    )

    /**
     * Both counts are nullable, so an absent count stays null rather than 0.
     */
    data class TotalDiffInfo(
        @SerializedName("changed_files_count") val changedFilesCount: Int? = null,
        @SerializedName("conflict_count") val conflictCount: Int? = null,
    )

    /** Changed videos; their fields come as the server wrote them. */
    data class ChangedVideoData(@SerializedName("file_diff_infos") val fileDiffInfos: List<VideoFileDiff>? = null)

    /**
     * JsonElement takes any JSON value, whether string, number or object, so Gson does not fail on
     * an unexpected type; a reader must check the element's kind before converting it.
     */
    data class VideoFileDiff(
        @SerializedName("file_path") val filePath: JsonElement? = null,
        @SerializedName("file_action") val fileAction: JsonElement? = null,
        @SerializedName("video_info") val videoInfo: VideoInfo? = null,
    )

    /**
     * Left as JsonElement for the same reason: the duration may come as a number or as a string.
     */
    data class VideoInfo(
        @SerializedName("last_frame_uri") val lastFrameUri: JsonElement? = null,
        @SerializedName("duration") val duration: JsonElement? = null,
    )

    /**
     * The skills the turn changed.
     */
    data class ChangedSkillData(@SerializedName("skills") val skills: List<Skill>? = null)

    /**
     * Each field is read as a plain string, and any of them may be null.
     */
    data class Skill(
        @SerializedName("file_path") val filePath: String? = null,
        @SerializedName("skill_name") val skillName: String? = null,
        @SerializedName("folder_name") val folderName: String? = null,
        @SerializedName("description") val description: String? = null,
    )
}
