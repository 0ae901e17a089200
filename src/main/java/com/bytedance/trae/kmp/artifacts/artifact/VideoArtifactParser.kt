/*
 * Folds a turn's plan items into the videos to show: parseInputs walks every file diff in order
 * and keeps one descriptor per path. Each descriptor then derives its title and a duration such as
 * "2:05" for 125 seconds, or null when the length is negative or unknown.
 */
package com.bytedance.trae.kmp.artifacts.artifact

/** A video file a turn's finishing tool call reported, as the plan item gave it. */
data class VideoArtifactFileInput(
    val filePath: String?,
    val fileAction: String?,
    val videoInfo: VideoArtifactInfoInput?,
)

/** A video's last frame and its length in seconds. */
data class VideoArtifactInfoInput(
    val lastFrameUri: String?,
    val duration: Int?,
)

/** One plan item of a turn: its agent run, tool, result status and the video files it reported. */
data class VideoArtifactPlanItemInput(
    val agentRunId: String?,
    val toolName: String?,
    val resultStatus: String?,
    val fileDiffs: List<VideoArtifactFileInput>,
)

/** A video a turn produced: its path, title (the file's name), last frame and length. */
data class VideoArtifactDescriptor(
    val filePath: String,
    val lastFrameUri: String?,
    val durationSeconds: Int?,
) {
    /**
     * A path without '/' is its own title, and "out/clip.mp4" gives "clip.mp4".
     */
    val title: String get() = filePath.substringAfterLast('/')

    /** The length as m:ss, or null when it is unknown. */
    val formattedDuration: String?
        get() = durationSeconds?.takeIf { it >= 0 }?.let { "%d:%02d".format(it / 60, it % 60) }
}

object VideoArtifactParser {
    /** The videos the plan items reported, once per path (the latest report wins); deleted ones are left out. */
    fun parseInputs(items: List<VideoArtifactPlanItemInput>): List<VideoArtifactDescriptor> {
        val byPath = linkedMapOf<String, VideoArtifactDescriptor>()
        // Diffs are visited item by item in order, so a later report of a path replaces the
        // earlier one but keeps its first place in the map; a delete followed by a new report
        // moves the path to the end.
        items.flatMap { it.fileDiffs }.forEach { file ->
            val path = file.filePath?.takeIf(String::isNotBlank) ?: return@forEach
            // A null fileAction is not "deleted", so such a file is kept.
            if (file.fileAction.equals("deleted", ignoreCase = true)) {
                byPath.remove(path)
                return@forEach
            }
            // A blank last-frame URI is stored as null, and the duration is copied unchanged.
            byPath[path] = VideoArtifactDescriptor(path, file.videoInfo?.lastFrameUri?.takeIf(String::isNotBlank), file.videoInfo?.duration)
        }
        return byPath.values.toList()
    }
}
