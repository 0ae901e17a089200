/*
 * Reports artifact_open with the lowercased extension, message id and mode. "Report.HTML" gives
 * "html", and a path without a dot gives an empty file_type.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import com.bytedance.trae.applog.api.IApplog
import org.json.JSONObject

/** Reports the opening of a conversation's artifact. */
object ArtifactTrack {
    fun trackArtifactOpen(filePath: String, messageId: String, mode: String) {
        IApplog.reportEvent("artifact_open", JSONObject().apply {
            put("file_type", filePath.substringAfterLast('.', "").lowercase())
            put("message_id", messageId)
            put("mode", mode)
        })
    }
}
