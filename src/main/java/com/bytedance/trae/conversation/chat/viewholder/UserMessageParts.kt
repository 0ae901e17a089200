/*
 * Turns a user message's parts into what its view shows: image items tagged with a source kind,
 * and input-context selections for project files or folders, documents and artifacts. Every
 * converter reads the part's data through string(), which treats missing, non-primitive and blank
 * values as absent. A converter returns null when a required value is absent.
 */
package com.bytedance.trae.conversation.chat.viewholder

import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextSelection
import com.bytedance.trae.conversation.inputcontext.InputContextSelectionKind
import com.bytedance.trae.im.model.MessagePart

/** Where a user message's image is read from. */
enum class UserPreviewImageKind {
    /** A file on this device (an image still being sent). */
    LOCAL_FILE,

    /** A stored resource whose download URL the resource service gives. */
    RESOURCE,

    /** An address the image pipeline fetches (http(s), content). */
    URI,
}

/** An image of a user message: where it is read from, and its id there. */
data class UserPreviewImageItem(val kind: UserPreviewImageKind, val sourceId: String)

fun isImageAttachmentPart(part: MessagePart): Boolean = part.type == "image"

/** The image an "image" part names (its image_id), or null for other parts. */
fun MessagePart.previewImageItemFromData(): UserPreviewImageItem? {
    if (!isImageAttachmentPart(this)) return null
    // The snake_case key is tried first, and the id is trimmed before its prefix is checked.
    val id = (string("image_id") ?: string("imageId"))?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val kind = when {
        id.startsWith("/") || id.startsWith("file://") -> UserPreviewImageKind.LOCAL_FILE
        id.startsWith("http://", ignoreCase = true) || id.startsWith("https://", ignoreCase = true) ||
            id.startsWith("content://") -> UserPreviewImageKind.URI
        else -> UserPreviewImageKind.RESOURCE
    }
    return UserPreviewImageItem(kind, id)
}

/** The project file or folder a "file", "code" or "folder" part names, as the input sends it. */
fun MessagePart.projectFileSelectionFromData(): InputContextSelection? {
    val isFolder = type == "folder"
    // The part's type is not checked here. A folder reads folder_path and anything else reads
    // file_path, each falling back to path; when all are absent, the result is null.
    val path = (if (isFolder) string("folder_path") else string("file_path")) ?: string("path") ?: return null
    // Without a name, "/src/app/" gives the title "app", while a path made only of slashes keeps
    // the whole path.
    val title = string("name") ?: path.trimEnd('/').substringAfterLast('/').ifEmpty { path }
    return InputContextSelection(
        kind = if (isFolder) InputContextSelectionKind.FOLDER else InputContextSelectionKind.FILE,
        source = ContextSource.PROJECT_FILES,
        id = path,
        title = title,
        path = path,
        relatePath = string("relate_path"),
        mimeType = string("mime_type"),
    )
}

/** The Lark document a "feishu_doc" part names (its url and title). */
fun MessagePart.feishuDocSelectionFromData(): InputContextSelection? {
    // The url is required, and both id and title fall back to it.
    val url = string("url") ?: return null
    return InputContextSelection(
        kind = InputContextSelectionKind.LARK_DOC,
        source = ContextSource.LARK_DOCS,
        id = string("id") ?: url,
        title = string("title") ?: url,
        url = url,
        contentType = string("content_type"),
    )
}

/** The artifact of the conversation's library a "mention_artifact" part names. */
fun MessagePart.mentionArtifactSelectionFromData(): InputContextSelection? {
    val path = string("path") ?: string("file_path")
    val url = string("url")
    // The title falls back through title, name, the path's last segment and then the url. With
    // none of these, the result is null, even when an id is present.
    val title = string("title") ?: string("name") ?: path?.substringAfterLast('/') ?: url ?: return null
    return InputContextSelection(
        kind = InputContextSelectionKind.ARTIFACT,
        source = ContextSource.LIBRARY,
        id = string("id") ?: path ?: url ?: title,
        title = title,
        path = path,
        url = url,
        mimeType = string("mime_type"),
    )
}

/** A non-blank text value of the part's data. */
private fun MessagePart.string(key: String): String? =
    data?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
