/*
 * Finds the attachment draft by id. If the draft has a remote URI, the preview gets the id left
 * after the resource prefix is stripped, and no local reference. Otherwise it gets only the local
 * reference. An unknown id does nothing.
 */
package com.bytedance.trae.conversation.attachment

import android.content.Context
import com.bytedance.trae.conversation.chat.ImagePreviewActivity

/** Opens an attached image full screen: by its uploaded resource's id once uploaded, else from its local file. */
internal fun ConversationAttachmentCoordinator.openImagePreview(context: Context, id: String) {
    val draft = snapshot().firstOrNull { it.id == id } ?: return
    val imageId = draft.remoteUri?.removePrefix("trae-res://remote_resource/")
    ImagePreviewActivity.start(context, localPreviewReference(id).takeIf { imageId == null }, imageId)
}
