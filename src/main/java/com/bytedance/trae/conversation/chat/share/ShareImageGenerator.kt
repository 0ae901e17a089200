package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.renderer.ArtifactRenderPlan
import com.bytedance.trae.conversation.chat.viewholder.feishuDocSelectionFromData
import com.bytedance.trae.conversation.chat.viewholder.mentionArtifactSelectionFromData
import com.bytedance.trae.conversation.chat.viewholder.projectFileSelectionFromData
import com.bytedance.trae.conversation.inputcontext.InputContextFilePresentation
import com.bytedance.trae.conversation.inputcontext.larkDocumentIconRes
import com.bytedance.trae.conversation.widget.CustomTagStyle
import com.bytedance.trae.im.model.ChangedFileData
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.MessagePartNormalizer

private const val SHARE_COMMAND_TYPE_SKILL = "skill"

private const val SHARE_COMMAND_TYPE_PLUGIN = "plugin"

internal fun List<MessagePart>.toShareUserTags(): List<ShareUserTag> {
    // Parts with no tag mapping are dropped, not kept as null.
    return mapNotNull { it.toShareUserTag() }
}

internal fun List<MessagePart>.toShareUserText(
    separator: String = "\n",
    additionalText: (MessagePart) -> String? = { null },
): String {
    // Parts that yield null are skipped, so they add no empty separator slots.
    return mapNotNull { part ->
        when {
            part.type == "text" -> MessagePartNormalizer.extractText(part)
            part.type == "web_page" -> part.dataString("url")
            else -> additionalText(part)
        }
    }.joinToString(separator)
}

internal fun MessagePart.toShareUserTag(): ShareUserTag? {
    return when (type) {
        "agent_review_marker" -> ShareUserTag.AgentReview(dataString("scene"))
        "terminal" -> ShareUserTag.Terminal
        "slash_command" -> toShareCommandTag()?.let { ShareUserTag.Command(it) }
        "folder",
        "feishu_doc",
        "code",
        "file",
        "mention_artifact",
        -> toShareUserContextTag()?.let { ShareUserTag.Context(it) }
        else -> null
    }
}

internal fun MessagePart.toShareCommandTag(): ShareCommandTag? {
    if (type != "slash_command") {
        return null
    }
    val commandType = dataString("command_type").orEmpty()
    val command = dataString("command").orEmpty()
    val rawDisplayName = dataString("display_name")
    // Plugins and unknown types prefer a non-empty display_name, else command; skills always show
    // command.
    val displayName = if (commandType == SHARE_COMMAND_TYPE_PLUGIN || commandType != SHARE_COMMAND_TYPE_SKILL && rawDisplayName != null) {
        rawDisplayName?.takeIf { it.isNotEmpty() } ?: command
    } else {
        command
    }
    // With neither a usable name nor a command, no tag is made.
    if (displayName.isEmpty()) {
        return null
    }
    // A style is looked up only for types other than plugin and skill.
    val tagStyle = if (commandType != SHARE_COMMAND_TYPE_PLUGIN && commandType != SHARE_COMMAND_TYPE_SKILL) {
        CustomTagStyle.fromSlashCommandPartType(command)
    } else {
        null
    }
    // Kept only for plugins, and only when not blank.
    val iconUrl = dataString("icon_url")
        ?.takeIf { it.isNotBlank() && commandType == SHARE_COMMAND_TYPE_PLUGIN }
    val themeColor = dataString("tag_theme_color")?.takeIf { it.isNotBlank() }
    val fallbackIconRes = when (commandType) {
        SHARE_COMMAND_TYPE_PLUGIN -> R.drawable.ic_plugin_default
        SHARE_COMMAND_TYPE_SKILL -> R.drawable.ic_input_tag_skill
        else -> checkNotNull(tagStyle).iconRes
    }
    return ShareCommandTag(
        displayName = displayName,
        commandType = commandType,
        iconUrl = iconUrl,
        tagThemeColor = themeColor,
        fallbackIconRes = fallbackIconRes,
        tagStyle = tagStyle,
    )
}

internal fun MessagePart.toShareUserContextTag(): ShareUserContextTag? {
    val selection = when (type) {
        "folder",
        "code",
        "file",
        -> projectFileSelectionFromData()
        "feishu_doc" -> feishuDocSelectionFromData()
        "mention_artifact" -> mentionArtifactSelectionFromData()
        else -> null
    } ?: return null
    // Falls back from path to url to title.
    var path = selection.path
    if (path == null) {
        path = selection.url
        if (path == null) {
            path = selection.title
        }
    }
    return ShareUserContextTag(
        displayName = selection.title,
        filePath = path,
        mimeType = selection.mimeType,
        isFolder = type == "folder",
        iconRes = if (type == "feishu_doc") {
            larkDocumentIconRes(
                contentType = selection.contentType,
                url = selection.url,
            )
        } else {
            InputContextFilePresentation.miniIconRes(
                filePath = path,
                mimeType = selection.mimeType,
                isFolder = type == "folder",
            )
        },
    )
}

/**
 * Null when data or the key is missing, or the value is an object, array or JSON null.
 */
private fun MessagePart.dataString(key: String): String? {
    return data?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
}

internal fun ChangedFileData?.toShareChangedCodeArtifactPlan(): ShareChangedCodeArtifactPlan {
    val plan = ArtifactRenderPlan.splitChangedCodes(this)
    val shareHtmlPreviews = plan.htmlPreviewFiles
        .mapNotNull { file ->
            val filePath = file.filePath?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // Strips both '/' and '\' directories.
            val fileName = filePath.substringAfterLast('/').substringAfterLast('\\')
            val extension = fileName.substringAfterLast('.', missingDelimiterValue = "")
            // Drops the extension only if a name remains: "report.html" gives "report", but
            // ".html" stays ".html".
            val title =
                if (extension.isNotEmpty() && fileName.length > extension.length + 1) {
                    fileName.dropLast(extension.length + 1)
                } else {
                    fileName
                }
            // No extension, as in "index", gives type "html".
            val type = extension.lowercase().ifEmpty { "html" }
            ShareHtmlArtifact(
                filePath = filePath,
                title = title,
                type = type,
            )
        }
        .distinctBy { it.filePath }
    return ShareChangedCodeArtifactPlan(
        htmlPreviewFiles = shareHtmlPreviews,
        regularFiles = plan.regularChangedCodes,
    )
}
