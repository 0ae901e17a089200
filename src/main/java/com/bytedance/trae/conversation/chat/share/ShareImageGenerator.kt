/*
 * Turns a list of chat messages into one shareable long-image bitmap. Top-level extensions convert
 * user message parts into tags, plain text and HTML artifact entries. ShareImageGenerator.generate
 * inflates a card layout, adds a user or assistant item view for each message, measures the card
 * at a fixed width, caps its height with a white fade over the cut content, and draws it into an
 * ARGB_8888 bitmap. generate loads nothing itself. The collect methods list the command icon URLs,
 * user image source ids and artifact preview sources to fetch first. The fetched bitmaps must then
 * be passed back in maps keyed by those same strings.
 */
package com.bytedance.trae.conversation.chat.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.TextViewCompat
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.VoiceSummaryPayloadParser
import com.bytedance.trae.conversation.chat.block.renderer.ArtifactRenderPlan
import com.bytedance.trae.conversation.chat.block.renderer.AssistantAvatarDisplayConfig
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper
import com.bytedance.trae.conversation.chat.block.renderer.SimpleMarkdownTextView
import com.bytedance.trae.conversation.chat.viewholder.UserPreviewImageKind
import com.bytedance.trae.conversation.chat.viewholder.feishuDocSelectionFromData
import com.bytedance.trae.conversation.chat.viewholder.isImageAttachmentPart
import com.bytedance.trae.conversation.chat.viewholder.mentionArtifactSelectionFromData
import com.bytedance.trae.conversation.chat.viewholder.previewImageItemFromData
import com.bytedance.trae.conversation.chat.viewholder.projectFileSelectionFromData
import com.bytedance.trae.conversation.inputcontext.InputContextFilePresentation
import com.bytedance.trae.conversation.inputcontext.larkDocumentIconRes
import com.bytedance.trae.conversation.plugin.resolvePluginTagTextColor
import com.bytedance.trae.conversation.widget.CustomTagStyle
import com.bytedance.trae.im.model.ArtifactData
import com.bytedance.trae.im.model.ChangedFileData
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.MessagePartNormalizer
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactDescriptor
import com.bytedance.trae.multilanguage.I18nTextProvider
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.QrErrorCorrectionLevel
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.github.alexzhirkevich.customqrgenerator.vector.QrVectorOptions
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorBallShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColor
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColors
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorFrameShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogo
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogoPadding
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogoShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorPixelShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorShapes
import java.util.Locale
import kotlin.math.max

/**
 * These command_type values get their own label, icon and colour rules in toShareCommandTag and
 * toPresentation. Any other value is treated as a built-in slash command and styled through
 * CustomTagStyle.
 */
private const val SHARE_COMMAND_TYPE_SKILL = "skill"

private const val SHARE_COMMAND_TYPE_PLUGIN = "plugin"

/**
 * Keeps the order of the parts and drops every part whose type has no tag or whose data cannot be
 * turned into one.
 */
internal fun List<MessagePart>.toShareUserTags(): List<ShareUserTag> {
    return mapNotNull { it.toShareUserTag() }
}

/**
 * Text parts go through MessagePartNormalizer, web_page parts yield their url, and every other
 * part goes to additionalText. Null results are dropped before joining, so they add no separator.
 * Example: [text "hi", web_page url "u", terminal] with the defaults gives "hi\nu".
 */
internal fun List<MessagePart>.toShareUserText(
    separator: String = "\n",
    additionalText: (MessagePart) -> String? = { null },
): String {
    return mapNotNull { part ->
        when {
            part.type == "text" -> MessagePartNormalizer.extractText(part)
            part.type == "web_page" -> part.dataString("url")
            else -> additionalText(part)
        }
    }.joinToString(separator)
}

/**
 * Maps a part type to a tag. Slash commands and the context types (folder, feishu_doc, code, file,
 * mention_artifact) still give null when their data cannot be parsed. Unknown types always give
 * null.
 */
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

/**
 * Returns null for any part that is not a slash_command. Otherwise it builds the label, icon and
 * style from the part's string data fields.
 */
internal fun MessagePart.toShareCommandTag(): ShareCommandTag? {
    if (type != "slash_command") {
        return null
    }
    val commandType = dataString("command_type").orEmpty()
    val command = dataString("command").orEmpty()
    val rawDisplayName = dataString("display_name")
    // && binds tighter than ||. Plugins use a non-empty display_name and fall back to command.
    // Skills always use command. Other types use display_name when it is present and non-empty,
    // else command. Example: skill with display_name "Foo" and command "/foo" gives "/foo".
    val displayName = if (commandType == SHARE_COMMAND_TYPE_PLUGIN || commandType != SHARE_COMMAND_TYPE_SKILL && rawDisplayName != null) {
        rawDisplayName?.takeIf { it.isNotEmpty() } ?: command
    } else {
        command
    }
    // A part with neither a usable display name nor a command gives no tag at all.
    if (displayName.isEmpty()) {
        return null
    }
    // The style is looked up from the command string only for built-in commands. Plugins and
    // skills keep a null customStyle, and toPresentation then colours them by commandType.
    val tagStyle = if (commandType != SHARE_COMMAND_TYPE_PLUGIN && commandType != SHARE_COMMAND_TYPE_SKILL) {
        CustomTagStyle.fromSlashCommandPartType(command)
    } else {
        null
    }
    // A remote icon URL is kept only for plugins and only when it is non-blank. Skills and
    // built-in commands always draw a resource icon.
    val iconUrl = dataString("icon_url")
        ?.takeIf { it.isNotBlank() && commandType == SHARE_COMMAND_TYPE_PLUGIN }
    val themeColor = dataString("tag_theme_color")?.takeIf { it.isNotBlank() }
    // For built-in commands checkNotNull throws IllegalStateException when CustomTagStyle returns
    // no style for the command, so the whole conversion fails instead of returning null.
    val fallbackIconRes = when (commandType) {
        SHARE_COMMAND_TYPE_PLUGIN -> R.drawable.ic_plugin_default
        SHARE_COMMAND_TYPE_SKILL -> R.drawable.ic_input_tag_skill
        else -> checkNotNull(tagStyle).iconRes
    }
    return ShareCommandTag(
        label = displayName,
        commandType = commandType,
        iconUrl = iconUrl,
        tagThemeColor = themeColor,
        iconRes = fallbackIconRes,
        customStyle = tagStyle,
    )
}

/**
 * Parses the part's data according to its type. Unsupported types and data that cannot be parsed
 * both return null.
 */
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
    // The name used for the icon lookup falls back from path to url to title. A doc with only a
    // URL is therefore still matched by its link.
    var path = selection.path
    if (path == null) {
        path = selection.url
        if (path == null) {
            path = selection.title
        }
    }
    return ShareUserContextTag(
        label = selection.title,
        nameOrPath = path,
        mimeType = selection.mimeType,
        isDirectory = type == "folder",
        iconRes = if (type == "feishu_doc") {
            // Feishu docs pick their icon from content type and URL. Files, folders and artifacts
            // pick it from the resolved name, the mime type and the folder flag.
            larkDocumentIconRes(
                contentType = selection.contentType,
                url = selection.url,
            )
        } else {
            InputContextFilePresentation.miniIconRes(
                nameOrPath = path,
                mimeType = selection.mimeType,
                isDirectory = type == "folder",
            )
        },
    )
}

/**
 * Returns a value only for JSON primitives. A missing key, an object, an array or a JSON null
 * gives null. Numbers and booleans come back in their string form.
 */
private fun MessagePart.dataString(key: String): String? {
    return data?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
}

/**
 * Lets splitChangedCodes separate the HTML preview files from the other code changes, then turns
 * each HTML file into a share entry. Entries with blank paths are dropped. Entries with a
 * duplicate path keep the first.
 */
internal fun ChangedFileData?.toShareChangedCodeArtifactPlan(): ShareChangedCodeArtifactPlan {
    val plan = ArtifactRenderPlan.splitChangedCodes(this)
    val shareHtmlPreviews = plan.htmlPreviewFiles
        .mapNotNull { file ->
            val filePath = file.filePath?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // Both separators are stripped. Example: "src\\site/Index.HTML" gives file name
            // "Index.HTML", extension "HTML", title "Index" and subtitle "html".
            val fileName = filePath.substringAfterLast('/').substringAfterLast('\\')
            val extension = fileName.substringAfterLast('.', missingDelimiterValue = "")
            val title =
                if (extension.isNotEmpty() && fileName.length > extension.length + 1) {
                    fileName.dropLast(extension.length + 1)
                } else {
                    fileName
                }
            // A file with no extension, such as "README", is labelled "html".
            val type = extension.lowercase().ifEmpty { "html" }
            ShareHtmlArtifact(
                filePath = filePath,
                title = title,
                subtitle = type,
            )
        }
        .distinctBy { it.filePath }
    return ShareChangedCodeArtifactPlan(
        htmlArtifacts = shareHtmlPreviews,
        regularChangedCodes = plan.regularChangedCodes,
    )
}

/**
 * Holds only the context and objects derived from it. Every call to generate builds a new view
 * tree, so nothing carries over between calls.
 */
class ShareImageGenerator(
    private val context: Context,
) {

    private val inflater = LayoutInflater.from(context)
    private val resources = context.resources

    /**
     * Returns null when there are no messages, the share URL is blank, no message produced a
     * visible item, or the card measured to zero size. Bitmaps missing from the three maps are
     * skipped or replaced by placeholders rather than failing.
     */
    fun generate(
        messages: List<ParsedChatMessage>,
        title: String?,
        shareUrl: String,
        cliType: String? = null,
        mode: String? = null,
        userImageBitmaps: Map<String, Bitmap> = emptyMap(),
        commandIconBitmaps: Map<String, Bitmap> = emptyMap(),
        artifactPreviewBitmaps: Map<String, Bitmap> = emptyMap(),
    ): Bitmap? {
        if (messages.isEmpty() || shareUrl.isBlank()) return null

        // Inflated without a parent, so the root is measured and laid out by hand below rather
        // than by any window.
        val root = inflater.inflate(R.layout.trae_layout_share_long_image_card, null)
        // A null or blank title falls back to the localized product name.
        val resolvedTitle = title?.takeIf { it.isNotBlank() }
            ?: I18nTextProvider.getString(resources, R.string.trae_share_product_name)

        root.findViewById<TextView>(R.id.tv_task_title).text = resolvedTitle
        root.findViewById<TextView>(R.id.tv_footer_subtitle).text =
            I18nTextProvider.getString(resources, R.string.trae_share_product_subtitle)
        // The QR code is rendered synchronously from shareUrl on every call.
        root.findViewById<ImageView>(R.id.iv_share_qr).setImageBitmap(generateQrBitmap(shareUrl))

        val messageContainer = root.findViewById<LinearLayout>(R.id.message_container)
        // renderedCount adds the top gap only between items that are actually added. A skipped
        // empty message therefore leaves no extra space.
        val messageGap = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_section_gap)
        var renderedCount = 0

        // Sorts by chatStartTime. At equal times !isUserMessage is false for user messages, so the
        // user message sorts before the assistant reply.
        messages
            .sortedWith(compareBy<ParsedChatMessage> { it.chatStartTime }.thenBy { !it.isUserMessage })
            .take(MAX_RENDER_MESSAGES).forEach { message ->
            val child = if (message.isUserMessage) {
                // For users this is the query text, or userContent when the query has no parts.
                val displayContent = shareDisplayContent(message).text
                val queryParts = message.query ?: emptyList()
                val userTags = queryParts.toShareUserTags()
                val attachmentView =
                    inflater.inflate(R.layout.trae_item_share_long_image_user, messageContainer, false)
                val attachmentContainer = attachmentView.findViewById<LinearLayout>(R.id.attachment_container)
                // The count includes both images that have a loaded bitmap and file attachment
                // cards, not only images.
                val imageCount = renderUserAttachments(
                    container = attachmentContainer,
                    message = message,
                    bitmaps = userImageBitmaps,
                )
                // A user message with no text, no attachments and no tags is left out entirely.
                // The views inflated for it are discarded.
                if (displayContent.isBlank() && imageCount == 0 && userTags.isEmpty()) {
                    null
                } else {
                    val bubbleContainer = attachmentView.findViewById<View>(R.id.bubble_container)
                    val tvContent = attachmentView.findViewById<TextView>(R.id.tv_message_content)
                    val commandTagContainer = attachmentView.findViewById<LinearLayout>(R.id.command_tag_container)
                    // The bubble holds both the tag row and the text, so a message with tags but
                    // no text still shows a bubble.
                    val hasBubble = displayContent.isNotBlank() || userTags.isNotEmpty()
                    if (hasBubble) {
                        bubbleContainer.visibility = View.VISIBLE
                        if (userTags.isNotEmpty()) {
                            commandTagContainer.visibility = View.VISIBLE
                            renderUserTags(
                                container = commandTagContainer,
                                tags = userTags,
                                commandIconBitmaps = commandIconBitmaps,
                            )
                            // With no text below the tags, the tag row's bottom margin is cleared
                            // so the bubble does not end in empty space.
                            if (displayContent.isBlank()) {
                                (commandTagContainer.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
                            }
                        }
                        if (displayContent.isNotBlank()) {
                            tvContent.text = displayContent
                            tvContent.visibility = View.VISIBLE
                        } else {
                            tvContent.visibility = View.GONE
                        }
                    } else {
                        bubbleContainer.visibility = View.GONE
                    }
                    if (imageCount > 0) {
                        attachmentContainer.visibility = View.VISIBLE
                        // The gap between the attachment row and the bubble is set only when both
                        // are visible.
                        if (hasBubble) {
                            val lp = attachmentContainer.layoutParams as LinearLayout.LayoutParams
                            lp.bottomMargin = attachmentView.resources.getDimensionPixelSize(
                                R.dimen.trae_share_long_image_user_image_gap
                            )
                        }
                    }
                    attachmentView
                }
            } else {
                // Assistant items show avatar, name, optional duration, the summary or thought
                // text, and artifact cards.
                val displayContent = shareDisplayContent(message)
                val markdownText = displayContent.text
                val artifacts = LocalConversationSharePayloadBuilder.extractProducts(message)
                val videoArtifacts = LocalConversationSharePayloadBuilder.extractVideoArtifacts(message)
                val agentView = inflater.inflate(R.layout.trae_item_share_long_image_assistant, messageContainer, false)
                // The avatar and display name depend on the message's agent type together with the
                // cliType and mode passed to generate.
                val assistantDisplay = AssistantAvatarDisplayConfig.resolve(
                    agentType = message.agentType,
                    cliType = cliType,
                    mode = mode,
                )
                agentView.findViewById<ImageView>(R.id.iv_agent_icon)
                    .setImageResource(AssistantAvatarDisplayConfig.avatarResId(assistantDisplay.avatarKey))
                agentView.findViewById<TextView>(R.id.tv_agent_name).text = assistantDisplay.displayName

                // Example: 125000 ms gives totalSeconds 125, minutes 2 and remainSeconds 5, which
                // uses the minutes string. 45000 ms gives 45 with the seconds string. A zero or
                // missing duration leaves the duration row as the layout defines it.
                val durationMs = computeDurationMs(message.chatStartTime, message.chatEndTime)
                if (durationMs > 0L) {
                    agentView.findViewById<View>(R.id.layout_task_duration).visibility = View.VISIBLE
                    val totalSeconds = durationMs / 1000
                    val minutes = totalSeconds / 60
                    val remainSeconds = totalSeconds % 60
                    agentView.findViewById<TextView>(R.id.tv_task_duration).text = if (minutes > 0L) {
                        resources.getString(R.string.trae_chat_worked_minutes, minutes, remainSeconds)
                    } else {
                        resources.getString(R.string.trae_chat_worked_seconds, totalSeconds)
                    }
                }

                val contentView = agentView.findViewById<SimpleMarkdownTextView>(R.id.tv_message_content)
                val summaryTitleView = agentView.findViewById<TextView>(R.id.tv_summary_title)
                // isSummary is set only when the text came from a finish tool's summary. The title
                // then sits above the content, which gets a 12dp top margin.
                if (displayContent.isSummary) {
                    summaryTitleView.visibility = View.VISIBLE
                    (contentView.layoutParams as LinearLayout.LayoutParams).topMargin =
                        resources.getDimensionPixelSize(R.dimen.trae_dp_12)
                } else {
                    summaryTitleView.visibility = View.GONE
                }
                if (markdownText.isNotBlank()) {
                    MarkdownHelper.setMarkdownContentWithRef(contentView, markdownText, true)
                } else {
                    contentView.visibility = View.GONE
                }

                val artifactContainer = agentView.findViewById<LinearLayout>(R.id.artifact_container)
                // Adds one card view per artifact item to the container and returns how many were
                // added.
                val artifactCount = renderArtifacts(
                    container = artifactContainer,
                    products = artifacts,
                    videoArtifacts = videoArtifacts,
                    previewBitmaps = artifactPreviewBitmaps,
                )
                if (artifactCount == 0) {
                    artifactContainer.visibility = View.GONE
                } else {
                    artifactContainer.visibility = View.VISIBLE
                    val artifactLayoutParams = artifactContainer.layoutParams as LinearLayout.LayoutParams
                    // When there is no text above the cards, the larger content gap separates them
                    // from the header. Otherwise the artifact gap is used.
                    artifactLayoutParams.topMargin = resources.getDimensionPixelSize(
                        if (markdownText.isBlank()) {
                            R.dimen.trae_share_long_image_agent_content_gap
                        } else {
                            R.dimen.trae_share_long_image_artifact_gap
                        }
                    )
                    // The params are assigned back so the container picks up the changed margin.
                    artifactContainer.layoutParams = artifactLayoutParams
                }

                // An assistant message with neither text nor artifacts is left out, even if its
                // avatar and duration were already filled in.
                if (markdownText.isBlank() && artifactCount == 0) {
                    null
                } else {
                    agentView
                }
            } ?: return@forEach

            // These are LinearLayout params because each item was inflated with messageContainer
            // as its parent without being attached.
            val lp = child.layoutParams as LinearLayout.LayoutParams
            if (renderedCount > 0) {
                lp.topMargin = messageGap
            }
            messageContainer.addView(child, lp)
            renderedCount += 1
        }

        val content = messageContainer
        // No visible items means there is nothing worth sharing, so no bitmap is produced.
        if (renderedCount == 0) return null

        val density = resources.displayMetrics.density
        val cardWidth = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_card_width)
        // The height cap converts dp to pixels. Example: at density 3, 1500dp gives 4500 px.
        val maxImageHeight = (MAX_IMAGE_HEIGHT_DP * density).toInt()

        // The first pass uses an exact width and an unspecified height to get the card's natural
        // height with every message.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val contentNatural = content.measuredHeight
        // staticHeight is everything outside the message list: title, footer and QR code. Example:
        // root 6000 px with content 5200 px gives 800 px.
        val staticHeight = root.measuredHeight - contentNatural
        val needsClipping = root.measuredHeight > maxImageHeight

        if (needsClipping) {
            // Continuing the example: 4500 - 800 leaves 3700 px for messages. The max with 0 keeps
            // the height from going negative when the header and footer alone exceed the cap.
            val allowedContentHeight = max(maxImageHeight - staticHeight, 0)
            val lp = content.layoutParams as LinearLayout.LayoutParams
            lp.height = allowedContentHeight
            content.layoutParams = lp
            // A second measure pass with the fixed content height makes the card fit within the
            // cap. Messages beyond the allowed height are cut off.
            root.measure(
                View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxImageHeight, View.MeasureSpec.AT_MOST),
            )
        }

        if (root.measuredWidth <= 0 || root.measuredHeight <= 0) return null
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap =
            Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
        // Tags the bitmap with the device dpi so it is not rescaled when it is drawn or saved.
        bitmap.density = resources.displayMetrics.densityDpi
        root.draw(Canvas(bitmap))

        // Fades the bottom of the cut content to white over at most MASK_HEIGHT_DP. The fade never
        // starts above the content's top edge. Example: at density 3 the mask is 600 px, so with
        // content bottom 3900 and top 200 it runs from 3300 to 3900.
        if (needsClipping) {
            val canvas = Canvas(bitmap)
            val maskHeightPx = (MASK_HEIGHT_DP * density).toInt()
            // content.top and content.bottom are positions within the content's parent after
            // layout.
            val maskBottom = content.bottom
            val maskTop = max(maskBottom - maskHeightPx, content.top)
            val shader = LinearGradient(
                0f, maskTop.toFloat(),
                0f, maskBottom.toFloat(),
                Color.parseColor("#00FFFFFF"),
                Color.parseColor("#FFFFFFFF"),
                Shader.TileMode.CLAMP,
            )
            val paint = Paint().apply { this.shader = shader }
            canvas.drawRect(0f, maskTop.toFloat(), bitmap.width.toFloat(), maskBottom.toFloat(), paint)
        }
        return bitmap
    }

    /**
     * Only plugin tags keep an iconUrl, so the result holds distinct non-blank plugin icon URLs in
     * first-seen order. The caller passes the loaded bitmaps to generate as commandIconBitmaps,
     * keyed by these URLs.
     */
    internal fun collectCommandIconUrls(messages: List<ParsedChatMessage>): List<String> {
        return messages.asSequence()
            .filter { it.isUserMessage }
            .flatMap { message -> message.query.orEmpty().asSequence() }
            .mapNotNull { part ->
                (part.toShareUserTag() as? ShareUserTag.Command)?.value?.iconUrl
                    ?.takeIf { it.isNotBlank() }
            }
            .distinct()
            .toList()
    }

    /**
     * Builds each tag in code as a horizontal row of icon and label. The start and end paddings
     * come from different dimensions. The icon-gap dimension spaces both the icon from its label
     * and each tag from the previous one.
     */
    private fun renderUserTags(
        container: LinearLayout,
        tags: List<ShareUserTag>,
        commandIconBitmaps: Map<String, Bitmap>,
    ) {
        val iconGapPx = resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_icon_gap)
        val tagPaddingHorizontal =
            resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_padding_horizontal)
        val tagRemovePaddingRight =
            resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_padding_end)
        val tagPaddingVertical =
            resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_padding_vertical)
        val tagIconSize = resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_icon_size)

        tags.forEach { tag ->
            val tagView = toPresentation(tag, commandIconBitmaps).let { presentation ->
                val tagContainer = LinearLayout(context)
                tagContainer.orientation = LinearLayout.HORIZONTAL
                tagContainer.gravity = Gravity.CENTER_VERTICAL
                tagContainer.setPadding(
                    /* left = */ tagPaddingHorizontal,
                    /* top = */ tagPaddingVertical,
                    /* right = */ tagRemovePaddingRight,
                    /* bottom = */ tagPaddingVertical,
                )

                val icon = ImageView(context)
                icon.scaleType = ImageView.ScaleType.FIT_CENTER
                // A preloaded remote icon wins. Without one, the tag falls back to its resource
                // icon.
                if (presentation.iconBitmap != null) {
                    icon.setImageBitmap(presentation.iconBitmap)
                } else {
                    icon.setImageResource(presentation.iconRes)
                }
                tagContainer.addView(
                    icon,
                    LinearLayout.LayoutParams(tagIconSize, tagIconSize),
                )

                val label = TextView(context)
                label.text = presentation.label
                TextViewCompat.setTextAppearance(label, com.bytedance.trae.common_ui.R.style.Trae_Text_Body_Base_Strong)
                label.includeFontPadding = false
                label.gravity = Gravity.CENTER_VERTICAL
                label.setTextColor(presentation.textColor)
                val labelLp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                labelLp.marginStart = iconGapPx
                tagContainer.addView(label, labelLp)
                tagContainer
            }

            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // The start margin is added only from the second tag on, so the first tag sits flush
            // with the container.
            if (container.childCount > 0) {
                lp.marginStart = iconGapPx
            }
            container.addView(tagView, lp)
        }
    }

    /**
     * Plugins take their colour from their theme token, skills from the primary status colour, and
     * built-in commands from their custom style or the default text colour. Context tags use the
     * default text colour. Terminal and agent review tags borrow fixed CustomTagStyle icons and
     * colours.
     */
    private fun toPresentation(
        tag: ShareUserTag,
        commandIconBitmaps: Map<String, Bitmap>,
    ): ShareUserTagPresentation {
        return when (tag) {
            is ShareUserTag.Command -> ShareUserTagPresentation(
                label = tag.value.label,
                iconRes = tag.value.iconRes,
                iconBitmap = tag.value.iconUrl?.let(commandIconBitmaps::get),
                textColor = when (tag.value.commandType) {
                    "plugin" -> resolvePluginTagTextColor(
                        context = context,
                        token = tag.value.tagThemeColor,
                    )
                    "skill" -> ContextCompat.getColor(
                        context,
                        com.bytedance.trae.common_ui.R.color.trae_status_primary_default,
                    )
                    else -> tag.value.customStyle?.getTextColor(context)
                        ?: ContextCompat.getColor(
                            context,
                            com.bytedance.trae.common_ui.R.color.trae_text_text_default,
                        )
                },
            )
            is ShareUserTag.Context -> ShareUserTagPresentation(
                label = tag.value.label,
                iconRes = tag.value.iconRes,
                textColor = ContextCompat.getColor(
                    context,
                    com.bytedance.trae.common_ui.R.color.trae_text_text_default,
                ),
            )
            ShareUserTag.Terminal -> ShareUserTagPresentation(
                label = "Terminal",
                iconRes = CustomTagStyle.TERMINAL.iconRes,
                textColor = CustomTagStyle.TERMINAL.getTextColor(context),
            )
            is ShareUserTag.AgentReview -> ShareUserTagPresentation(
                label = agentReviewTagText(tag.scene),
                iconRes = CustomTagStyle.TYPE_CREATE_MR.iconRes,
                textColor = CustomTagStyle.TYPE_CREATE_MR.getTextColor(context),
            )
        }
    }

    /**
     * Only the two check_pr scenes get the check label. Any other scene, including null, is
     * labelled as creating a PR.
     */
    private fun agentReviewTagText(scene: String?): String =
        when (scene) {
            "check_pr_review", "check_pr_resolve" ->
                context.getString(R.string.trae_agent_review_check_pr)
            else -> context.getString(R.string.trae_agent_review_create_pr)
        }

    /**
     * Unknown or null scenes give null, so such a marker adds nothing to the user text.
     */
    private fun agentReviewDescription(scene: String?): String? =
        when (scene) {
            "create_pr_review", "check_pr_review" -> context.getString(R.string.trae_agent_review_desc_review)
            "create_pr_resolve", "check_pr_resolve" -> context.getString(R.string.trae_agent_review_desc_resolve)
            else -> null
        }

    /**
     * For users this joins the query text, adding review descriptions for agent review markers. If
     * the query has parts but none give text, the result is empty and userContent is not used. For
     * assistants the latest finish summary wins, then the latest non-blank thought, then an empty
     * string.
     */
    private fun shareDisplayContent(message: ParsedChatMessage): ShareDisplayContent {
        if (message.isUserMessage) {
            val queryParts = message.query ?: emptyList()
            val fallback = if (queryParts.isNotEmpty()) {
                queryParts.toShareUserText { part ->
                    when (part.type) {
                        "agent_review_marker" ->
                            agentReviewDescription(part.dataString("scene"))
                        else -> null
                    }
                }
            } else {
                message.userContent.orEmpty()
            }
            return ShareDisplayContent(text = fallback)
        }
        val planMessages = message.taskContent
            ?.planItems
            .orEmpty()
        // Only plan items whose tool call name is exactly one of FINISH_TOOLS count. Blank
        // summaries are dropped, and lastOrNull keeps the latest one.
        val finishSummary = planMessages.asSequence()
            .filter { item -> item.toolCallInfo?.name in FINISH_TOOLS }
            .mapNotNull { item ->
                val summary = VoiceSummaryPayloadParser.extractSummaryText(
                    item.toolCallInfo?.params?.get("summary")
                )
                summary.takeIf { it.isNotBlank() }
            }
            .lastOrNull()
        if (!finishSummary.isNullOrEmpty()) {
            return ShareDisplayContent(text = finishSummary, isSummary = true)
        }
        // asReversed walks the plan from the end, so the most recent non-blank thought is chosen.
        val fallback = planMessages
            .asReversed()
            .firstNotNullOfOrNull { item ->
                item.thought?.takeIf { it.isNotBlank() }
            }
            .orEmpty()
        return ShareDisplayContent(text = fallback)
    }

    /**
     * Lists the previews that generate will look up in artifactPreviewBitmaps. Changed image files
     * are keyed by path and skip deleted files. Video artifacts are keyed by last frame URI.
     * http(s) sources are marked DIRECT_URL, local image paths LOCAL_ARTIFACT, and local frames
     * RESOURCE_IMAGE. Removing duplicates by sourceId keeps the kind of the first occurrence.
     */
    internal fun collectArtifactPreviewSources(messages: List<ParsedChatMessage>): List<ShareArtifactPreviewSource> {
        val sources = mutableListOf<ShareArtifactPreviewSource>()
        messages.asSequence().filterNot { it.isUserMessage }.forEach { message ->
            val artifacts = LocalConversationSharePayloadBuilder.extractProducts(message)
            (artifacts?.changedImages?.fileDiffInfos ?: emptyList()).asSequence()
                .filterNot { it.fileAction.equals("deleted", ignoreCase = true) }
                .mapNotNull { it.filePath?.takeIf(String::isNotBlank) }
                .filter { extractFileExtension(it) in ARTIFACT_IMAGE_PREVIEW_EXTENSIONS }
                .forEach { path ->
                    sources += ShareArtifactPreviewSource(
                        sourceId = path,
                        kind = if (path.isHttpUrl()) {
                            ShareArtifactPreviewSourceKind.DIRECT_URL
                        } else {
                            ShareArtifactPreviewSourceKind.LOCAL_ARTIFACT
                        },
                    )
                }
            LocalConversationSharePayloadBuilder.extractVideoArtifacts(message).forEach { descriptor ->
                descriptor.lastFrameUri?.let { frameUri ->
                    sources += ShareArtifactPreviewSource(
                        sourceId = frameUri,
                        kind = if (frameUri.isHttpUrl()) {
                            ShareArtifactPreviewSourceKind.DIRECT_URL
                        } else {
                            ShareArtifactPreviewSourceKind.RESOURCE_IMAGE
                        },
                    )
                }
            }
        }
        return sources.distinctBy { it.sourceId }
    }

    /**
     * Picks one of three card layouts per item and returns the number of cards added. The media
     * layout is used for videos and for images with a bitmap. The preview layout is used for text
     * files with preview content. The plain layout covers everything else.
     */
    private fun renderArtifacts(
        container: LinearLayout,
        products: ArtifactData?,
        videoArtifacts: List<VideoArtifactDescriptor>,
        previewBitmaps: Map<String, Bitmap>,
    ): Int {
        val items = toShareArtifactItems(products, videoArtifacts, previewBitmaps)
        val gapPx = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_artifact_card_gap)
        items.forEachIndexed { index, item ->
            val view = inflater.inflate(
                when {
                    item.isVideo || item.mediaPreview != null ->
                        R.layout.trae_item_share_long_image_media_artifact
                    item.previewContent != null -> R.layout.trae_item_share_long_image_artifact_preview
                    else -> R.layout.trae_item_share_long_image_artifact
                },
                container,
                false,
            )
            view.findViewById<ImageView>(R.id.iv_artifact_icon).setImageResource(item.iconRes)
            view.findViewById<TextView>(R.id.tv_artifact_title).text = item.title
            val subtitleView = view.findViewById<TextView>(R.id.tv_artifact_subtitle)
            if (item.subtitle.isNullOrBlank()) {
                subtitleView.visibility = View.GONE
            } else {
                subtitleView.text = item.subtitle
                subtitleView.visibility = View.VISIBLE
            }
            // Long previews are shortened at a line break first, so the card shows a bounded
            // excerpt.
            item.previewContent?.let { content ->
                MarkdownHelper.setMarkdownContentWithRef(
                    view.findViewById<SimpleMarkdownTextView>(R.id.tv_artifact_preview),
                    truncateArtifactPreview(content),
                    true,
                )
            }
            if (item.isVideo || item.mediaPreview != null) {
                view.findViewById<ImageView>(R.id.iv_artifact_media).apply {
                    scaleType = if (item.isVideo) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                    // A null or recycled bitmap falls back to the loading drawable. This only
                    // happens for videos, because images reach this branch only with a bitmap.
                    if (item.mediaPreview?.isRecycled == false) {
                        setImageBitmap(item.mediaPreview)
                    } else {
                        setImageResource(com.bytedance.trae.common_ui.R.drawable.trae_bg_image_loading)
                    }
                }
                view.findViewById<ImageView>(R.id.iv_video_play).apply {
                    setImageResource(com.bytedance.trae.kmp.artifacts.R.drawable.trae_video_preview_play)
                    visibility = if (item.isVideo) View.VISIBLE else View.GONE
                }
                view.findViewById<TextView>(R.id.tv_video_duration).apply {
                    if (item.isVideo) {
                        text = item.duration.orEmpty()
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            // The gap goes above every card after the first, so the stack starts flush with the
            // container.
            if (index > 0) {
                val lp = view.layoutParams as LinearLayout.LayoutParams
                lp.topMargin = gapPx
                view.layoutParams = lp
            }
            container.addView(view)
        }
        return items.size
    }

    /**
     * 生成 artifact 卡片数据：视频优先，其后依次为变更文件、预览链接、技能、代码变更与 merge 结果。
     */
    private fun toShareArtifactItems(
        artifactData: ArtifactData?,
        videoArtifacts: List<VideoArtifactDescriptor>,
        previewBitmaps: Map<String, Bitmap>,
    ): List<ShareArtifactItem> {
        // Items are appended in display order: videos, document, image, sheet and slide files, web
        // previews, skills, HTML files, one summary card for other code changes, then the merge
        // card.
        val items = mutableListOf<ShareArtifactItem>()
        // Shared by every addFiles call, so only the first text-previewable file in the whole
        // message gets preview content. Docs are added first, so a doc wins over the later groups.
        var artifactPreviewAdded = false

        // Skips changes with blank paths. For image files it looks up the preview bitmap by the
        // exact path, which matches the sourceId listed by collectArtifactPreviewSources.
        fun addFiles(
            part: ChangedFileData?,
            fileType: ArtifactFileType,
        ) {
            (part?.fileDiffInfos ?: emptyList()).forEach { change ->
                val path = change.filePath?.takeIf(String::isNotBlank) ?: return@forEach
                val extension = extractFileExtension(path)
                // Preview text needs non-blank afterContent, no earlier preview, and an extension
                // in TEXT_PREVIEW_EXTENSIONS.
                val previewContent = change.afterContent?.takeIf(String::isNotBlank)
                    ?.takeIf { !artifactPreviewAdded && extension in TEXT_PREVIEW_EXTENSIONS }
                if (previewContent != null) artifactPreviewAdded = true
                items += ShareArtifactItem(
                    iconRes = artifactFileIcon(fileType, path),
                    title = extractFileName(path),
                    subtitle = extension.uppercase(Locale.ROOT).takeIf(String::isNotBlank),
                    previewContent = previewContent,
                    mediaPreview = if (fileType == ArtifactFileType.IMAGE) previewBitmaps[path] else null,
                )
            }
        }

        // Video cards use the last-frame bitmap keyed by lastFrameUri, plus the formatted
        // duration.
        videoArtifacts.forEach { descriptor ->
            val extension = extractFileExtension(descriptor.filePath)
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_artifact_video,
                title = descriptor.title,
                subtitle = extension.uppercase(Locale.ROOT).takeIf(String::isNotBlank),
                mediaPreview = descriptor.lastFrameUri?.let(previewBitmaps::get),
                isVideo = true,
                duration = descriptor.formattedDuration,
            )
        }
        addFiles(artifactData?.changedDocs, fileType = ArtifactFileType.DOC)
        addFiles(artifactData?.changedImages, fileType = ArtifactFileType.IMAGE)
        addFiles(artifactData?.changedSheets, fileType = ArtifactFileType.SHEET)
        addFiles(artifactData?.changedSlides, fileType = ArtifactFileType.SLIDE)

        // previews：URL 预览
        (artifactData?.previews ?: emptyList()).forEach { preview ->
            val url = preview.previewUrl?.takeIf(String::isNotBlank) ?: return@forEach
            // Every non-blank preview URL gets its own card with the same localized title and the
            // URL as subtitle.
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_artifact_preview,
                title = I18nTextProvider.getString(resources, R.string.trae_chat_artifact_preview_web),
                subtitle = url,
            )
        }

        // changedSkills：技能卡片
        (artifactData?.changedSkills?.skills ?: emptyList()).forEach { skill ->
            val title = sequenceOf(skill.skillName, skill.folderName)
                .filterNotNull()
                .firstOrNull { it.isNotBlank() }
                ?: return@forEach
            // The title is the first non-blank of skillName then folderName. A skill with neither
            // is skipped. The subtitle prefers filePath over description.
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_artifact_skill,
                title = title,
                subtitle = skill.filePath?.takeIf { it.isNotBlank() }
                    ?: skill.description?.takeIf { it.isNotBlank() },
            )
        }

        // changedCodes：分离 HTML artifact 与其他代码 diff。
        val codePlan = artifactData?.changedCodes.toShareChangedCodeArtifactPlan()
        // HTML files get a card each with no preview text.
        codePlan.htmlArtifacts.forEach { html ->
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_artifact_html,
                title = html.title,
                subtitle = html.subtitle,
                // HTML 源码不写入 artifact preview。
                previewContent = null,
            )
        }
        val regularChangedCodes = codePlan.regularChangedCodes
        // All code changes that are not HTML fold into one card showing the file count and the
        // summed line counts.
        val regularCodeFiles = regularChangedCodes?.fileDiffInfos.orEmpty()
        if (regularCodeFiles.isNotEmpty()) {
            // Null counts add zero. Example: +10/-2 and +5/null give subtitle "+15  -2".
            val insertLineCount = regularCodeFiles.sumOf { it.insertLineCount ?: 0 }
            val deleteLineCount = regularCodeFiles.sumOf { it.deleteLineCount ?: 0 }
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_file_diff_large,
                title = I18nTextProvider.getString(
                    resources,
                    R.string.trae_chat_artifact_files_changed,
                    regularCodeFiles.size,
                ),
                subtitle = buildDiffStats(insertLineCount, deleteLineCount),
                previewContent = null,
            )
        }

        // mergeProducts：merge 请求卡片
        val mergeProducts = artifactData?.mergeProducts
        val mergeFiles = mergeProducts?.fileDiffInfos ?: emptyList()
        // A merge card needs a non-null merge product with at least one file. totalDiffInfo
        // overrides the file count when present.
        if (mergeProducts != null && mergeFiles.isNotEmpty()) {
            val totalDiffInfo = mergeProducts.totalDiffInfo
            val changedFilesCount = totalDiffInfo?.changedFilesCount ?: mergeFiles.size
            val conflictCount = totalDiffInfo?.conflictCount ?: 0
            // Example: "origin/feature-x" becomes "feature-x". When both branches are blank, a
            // generic artifacts title is used instead.
            val sourceBranch = mergeProducts.sourceBranch.orEmpty().removePrefix("origin/")
            val targetBranch = mergeProducts.targetBranch.orEmpty().removePrefix("origin/")
            val headerTitle = if (sourceBranch.isBlank() && targetBranch.isBlank()) {
                I18nTextProvider.getString(resources, R.string.trae_chat_artifacts_title)
            } else {
                I18nTextProvider.getString(
                    resources,
                    R.string.trae_chat_artifact_merge_title,
                    sourceBranch,
                    targetBranch,
                )
            }
            // With at least one conflict the subtitle also shows the conflict count.
            val subtitle = if (conflictCount > 0) {
                I18nTextProvider.getString(
                    resources,
                    R.string.trae_chat_artifact_merge_subtitle_conflict,
                    changedFilesCount,
                    conflictCount,
                )
            } else {
                I18nTextProvider.getString(
                    resources,
                    R.string.trae_chat_artifact_merge_subtitle,
                    changedFilesCount,
                )
            }
            items += ShareArtifactItem(
                iconRes = R.drawable.ic_file_diff_large,
                title = headerTitle,
                subtitle = subtitle,
            )
        }

        return items
    }

    /**
     * Docs get their icon by extension, with a generic doc icon for anything unknown. Images get
     * the jpg icon for jpg and jpeg and the png icon for everything else. Sheets and slides each
     * use one fixed icon.
     */
    private fun artifactFileIcon(
        type: ArtifactFileType,
        path: String,
    ): Int {
        val extension = extractFileExtension(path)
        return when (type) {
            ArtifactFileType.DOC -> when (extension) {
                "pdf" -> R.drawable.ic_artifact_pdf
                "md", "mdx", "markdown" -> R.drawable.ic_artifact_markdown
                "json" -> R.drawable.ic_artifact_json
                "htm", "html", "xhtml" -> R.drawable.ic_artifact_html
                "txt", "log", "csv", "tsv" -> R.drawable.ic_artifact_txt
                "zip", "rar", "7z", "tar", "gz" -> R.drawable.ic_artifact_zip
                "mp4", "mov", "avi", "webm", "mkv" -> R.drawable.ic_artifact_video
                "mp3", "wav", "aac", "ogg", "flac" -> R.drawable.ic_artifact_mp3
                "png", "webp", "gif", "bmp", "svg" -> R.drawable.ic_artifact_png
                "jpg", "jpeg" -> R.drawable.ic_artifact_jpg
                else -> R.drawable.ic_artifact_doc
            }
            ArtifactFileType.IMAGE -> when (extension) {
                "jpg", "jpeg" -> R.drawable.ic_artifact_jpg
                else -> R.drawable.ic_artifact_png
            }
            ArtifactFileType.SLIDE -> R.drawable.ic_artifact_ppt
            ArtifactFileType.SHEET -> R.drawable.ic_artifact_excel
        }
    }

    /**
     * Strips both forward and back slashes. Example: "a/b\\c.txt" gives "c.txt".
     */
    private fun extractFileName(path: String): String =
        path.substringAfterLast('/').substringAfterLast('\\')

    /**
     * dotIndex > 0 treats a leading dot as part of the name. Examples: ".gitignore" gives "",
     * "Report.PDF" gives "pdf", "x.tar.gz" gives "gz".
     */
    private fun extractFileExtension(path: String): String {
        val fileName = extractFileName(path)
        val dotIndex = fileName.lastIndexOf('.')
        return if (dotIndex > 0) fileName.substring(dotIndex + 1).lowercase(Locale.ROOT) else ""
    }

    /**
     * Matches the http or https scheme prefix without regard to case.
     */
    private fun String.isHttpUrl(): Boolean = startsWith("http://", ignoreCase = true) ||
        startsWith("https://", ignoreCase = true)

    /**
     * Parts are joined with two spaces, and zero counts are left out. Example: (3, 0) gives "+3".
     * When both counts are zero the empty result becomes null, so no subtitle is shown.
     */
    private fun buildDiffStats(
        insertLineCount: Int,
        deleteLineCount: Int,
    ): String? = buildList {
        if (insertLineCount > 0) add("+$insertLineCount")
        if (deleteLineCount > 0) add("-$deleteLineCount")
    }.joinToString("  ").takeIf(String::isNotBlank)

    /**
     * Text up to ARTIFACT_PREVIEW_MAX_CHARS is returned unchanged. Longer text is cut at the last
     * newline at or before that index if the newline sits at or after
     * ARTIFACT_PREVIEW_MIN_BREAK_INDEX; otherwise it is cut at the maximum. Example: with a
     * newline at 450 the first 450 chars are kept, but with the last newline at 150 the cut falls
     * at 600.
     */
    private fun truncateArtifactPreview(content: String): String {
        if (content.length <= ARTIFACT_PREVIEW_MAX_CHARS) return content
        val lastNewline = content.lastIndexOf('\n', ARTIFACT_PREVIEW_MAX_CHARS)
        val cutPoint = if (lastNewline >= ARTIFACT_PREVIEW_MIN_BREAK_INDEX) lastNewline else ARTIFACT_PREVIEW_MAX_CHARS
        return content.substring(0, cutPoint)
    }

    /**
     * Renders the share URL as a black-on-white QR code with round dots and rounded eyes. The
     * centre logo sits on a white rounded background sized as a fraction of the code. Medium error
     * correction leaves redundancy for the modules the logo covers.
     */
    private fun generateQrBitmap(content: String): Bitmap {
        val qrSize = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_qr_size)
        val logo = ContextCompat.getDrawable(context, R.drawable.trae_ic_qr_center_logo)
        val options = QrVectorOptions.Builder()
            .setFourthEyeEnabled(false)
            .setPadding(0.04f)
            .setLogo(
                QrVectorLogo(
                    drawable = logo,
                    size = QR_LOGO_SIZE_RATIO,
                    padding = QrVectorLogoPadding.Natural(QR_LOGO_PADDING_RATIO),
                    shape = QrVectorLogoShape.RoundCorners(QR_LOGO_CORNER_RATIO),
                    backgroundColor = QrVectorColor.Solid(Color.WHITE),
                ),
            )
            .setErrorCorrectionLevel(QrErrorCorrectionLevel.Medium)
            .setColors(
                QrVectorColors(
                    dark = QrVectorColor.Solid(Color.BLACK),
                    light = QrVectorColor.Solid(Color.WHITE),
                    frame = QrVectorColor.Solid(Color.BLACK),
                    ball = QrVectorColor.Solid(Color.BLACK),
                ),
            )
            .setShapes(
                QrVectorShapes(
                    darkPixel = QrVectorPixelShape.Circle(0.72f),
                    ball = QrVectorBallShape.Circle(0.8f),
                    frame = QrVectorFrameShape.RoundCorners(0.25f),
                ),
            )
            .build()
        return QrCodeDrawable(QrData.Url(content), options).toBitmap(qrSize, qrSize)
    }

    /**
     * A missing start or end gives 0. An end before the start is clamped to 0, so the duration row
     * stays hidden.
     */
    private fun computeDurationMs(startTime: Long?, endTime: Long?): Long {
        if (startTime == null || endTime == null) return 0
        return max(0L, endTime - startTime)
    }

    /**
     * An image part is shown only when its sourceId has a bitmap in the map; otherwise it is
     * skipped without a placeholder. Parts of type attachment always get a file card. index counts
     * the added views and is returned.
     */
    private fun renderUserAttachments(
        container: LinearLayout,
        message: ParsedChatMessage,
        bitmaps: Map<String, Bitmap>,
    ): Int {
        val gapPx = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_user_image_gap)
        var index = 0
        (message.query ?: emptyList()).forEach { part ->
            when {
                isImageAttachmentPart(part) -> {
                    val sourceId = part.previewImageItemFromData()?.sourceId ?: return@forEach
                    val bitmap = bitmaps[sourceId] ?: return@forEach
                    val view = createUserImageView(bitmap)
                    addAttachmentView(container = container, view = view, index = index, gapPx = gapPx)
                    index += 1
                }
                part.type == "attachment" -> {
                    val view = createUserFileView(container = container, part = part)
                    addAttachmentView(container = container, view = view, index = index, gapPx = gapPx)
                    index += 1
                }
            }
        }
        return index
    }

    /**
     * Square thumbnail of the fixed share size with rounded corners.
     */
    private fun createUserImageView(bitmap: Bitmap): ImageView {
        val sizePx = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_user_image_size)
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
            scaleType = ImageView.ScaleType.CENTER_CROP
            val rounded = RoundedBitmapDrawableFactory.create(resources, bitmap)
            rounded.cornerRadius = resources.getDimension(R.dimen.trae_share_long_image_user_image_radius)
            setImageDrawable(rounded)
        }
    }

    private fun createUserFileView(
        container: LinearLayout,
        part: MessagePart,
    ): View {
        val view = inflater.inflate(R.layout.trae_item_chat_attachment, container, false)
        val filename = part.shareFileName()
        view.findViewById<TextView>(R.id.tv_filename).text = filename
        view.findViewById<TextView>(R.id.tv_file_ext).text =
            filename.substringAfterLast('.', "").uppercase(Locale.ROOT).ifEmpty { "FILE" }
        view.findViewById<ImageView>(R.id.iv_file_icon).setImageResource(R.drawable.ic_conversation_pdf)
        return view
    }

    /**
     * Keeps the view's own LinearLayout params when it has them, which the inflated file card and
     * the image view both do. Other views get wrap-content params. Only views after the first get
     * the start gap.
     */
    private fun addAttachmentView(
        container: LinearLayout,
        view: View,
        index: Int,
        gapPx: Int,
    ) {
        val params = (view.layoutParams as? LinearLayout.LayoutParams)
            ?: LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        if (index > 0) {
            params.marginStart = gapPx
        }
        container.addView(view, params)
    }

    /**
     * Tries the three keys in order and returns the first non-blank primitive value. Missing data
     * or no match gives "File".
     */
    private fun MessagePart.shareFileName(): String {
        val payload = data ?: return "File"
        return listOf("filename", "file_name", "name")
            .firstNotNullOfOrNull { key ->
                payload.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf(String::isNotBlank)
            }
            ?: "File"
    }

    /**
     * Returns each distinct user image source id with its kind, keeping the first kind seen for a
     * duplicate id. renderUserAttachments looks up userImageBitmaps with these same ids.
     */
    internal fun collectImageSourceIds(messages: List<ParsedChatMessage>): List<Pair<UserPreviewImageKind, String>> {
        val imageItems = messages.asSequence()
            .filter { it.isUserMessage }
            .flatMap { message -> (message.query ?: emptyList()).asSequence() }
            .mapNotNull { it.previewImageItemFromData() }
        return imageItems
            .map { it.kind to it.sourceId }
            .distinctBy { it.second }
            .toList()
    }

    // ── 内部 UI 数据类 ────────────────────────────────────────────────

    private data class ShareArtifactItem(
        val iconRes: Int,
        val title: String,
        val subtitle: String? = null,
        val previewContent: String? = null,
        val mediaPreview: Bitmap? = null,
        val isVideo: Boolean = false,
        val duration: String? = null,
    )

    /**
     * When iconBitmap is set it replaces iconRes in renderUserTags.
     */
    private data class ShareUserTagPresentation(
        val label: String,
        @param:DrawableRes val iconRes: Int,
        val iconBitmap: Bitmap? = null,
        val textColor: Int,
    )

    /**
     * isSummary shows the summary title above the assistant text.
     */
    private data class ShareDisplayContent(
        val text: String,
        val isSummary: Boolean = false,
    )

    /**
     * Picks the icon family in artifactFileIcon. Only IMAGE files look up a media preview bitmap.
     */
    private enum class ArtifactFileType { DOC, IMAGE, SHEET, SLIDE }

    private companion object {
        /**
         * Limit applied after sorting and before empty messages are dropped.
         */
        const val MAX_RENDER_MESSAGES = 50
        /**
         * Cap on the whole card height in dp, including header and footer.
         */
        const val MAX_IMAGE_HEIGHT_DP = 1500
        const val MASK_HEIGHT_DP = 200
        /**
         * Character bounds used by truncateArtifactPreview for the cut point and for the earliest
         * acceptable line break.
         */
        const val ARTIFACT_PREVIEW_MAX_CHARS = 600
        const val ARTIFACT_PREVIEW_MIN_BREAK_INDEX = 200
        /**
         * Logo size, padding and corner radius, each given as a fraction passed to the QR library.
         */
        const val QR_LOGO_SIZE_RATIO = 0.1529052f
        const val QR_LOGO_PADDING_RATIO = 0.3f
        const val QR_LOGO_CORNER_RATIO = 0.15f

        /**
         * Compared against lowercased extensions to decide which changed files may carry preview
         * text.
         */
        val TEXT_PREVIEW_EXTENSIONS = setOf(
            "md", "markdown", "mdx",
            "txt", "log", "csv", "tsv",
            "html", "htm", "xhtml",
            "json",
        )

        val ARTIFACT_IMAGE_PREVIEW_EXTENSIONS = setOf(
            "png", "jpg", "jpeg", "gif", "bmp", "webp", "heif", "heic",
        )

        /**
         * Matched exactly and case-sensitively against the tool call name, which is why each name
         * appears in more than one casing.
         */
        val FINISH_TOOLS = setOf("finish", "Finish", "agent_finish", "AgentFinish", "response_to_user", "ResponseToUser", "Task")
    }
}
