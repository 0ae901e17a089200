/*
 * Turns a serialized list of message parts into styled TextView text. Plain text parts are
 * appended as they are, slash commands and Lark documents become padded labels covered by tag
 * spans, and unknown part types are dropped. The public entry point parses first, and only after a
 * successful parse does it build and set the text. The private helpers append to a shared builder,
 * recording the start offset before appending so each span covers exactly its own segment. A JSON
 * helper reads optional string fields, treating absent, non-primitive and empty values alike as
 * null.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.viewholder.feishuDocSelectionFromData
import com.bytedance.trae.conversation.inputcontext.larkDocumentIconRes
import com.bytedance.trae.conversation.widget.CustomTagSpan
import com.bytedance.trae.conversation.widget.CustomTagStyle
import com.bytedance.trae.conversation.widget.InputContextTagSpan
import com.bytedance.trae.conversation.widget.PluginTagItem
import com.bytedance.trae.conversation.widget.PluginTagSpan
import com.bytedance.trae.conversation.widget.SkillTagSpan
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.MessagePartNormalizer
import com.google.gson.JsonObject
import java.lang.ref.WeakReference

/** 把 JSON MessagePart query 渲染为带图标 span 的文本，解析成功时返回 true */
fun TextView.setStructuredPromptText(raw: String): Boolean {
    // A null parse result returns false before the TextView is touched, leaving its current text
    // in place.
    val parts = MessagePartNormalizer.parseQuery(raw) ?: return false
    val text = SpannableStringBuilder()
    for (part in parts) {
        when (part.type) {
            "text" -> text.append(MessagePartNormalizer.extractText(part).orEmpty())
            "slash_command" -> appendSlashCommand(text, part)
            "feishu_doc" -> appendLarkDocument(text, part)
        }
    }
    // An empty or all-unknown part list still replaces any existing text with an empty string.
    setText(text)
    return true
}

private fun TextView.appendSlashCommand(text: SpannableStringBuilder, part: MessagePart) {
    val data = part.data ?: return
    val commandType = data.string("command") ?: return
    val commandDataType = data.string("command_type").orEmpty()
    // Because string() turns empty values into null, an empty display_name also falls back to the
    // command name.
    val displayText = data.string("display_name") ?: commandType
    if (displayText.isEmpty()) return
    // A non-breaking space on each side widens the span range, so a label "Run" takes five
    // characters.
    val seg = "\u00A0$displayText\u00A0"
    val start = text.length
    text.append(seg)
    // A missing command_type becomes an empty string and lands in the default branch, which is
    // styled by the command name.
    val span = when (commandDataType) {
        "skill", "builtin" -> SkillTagSpan(context, displayText, R.drawable.ic_input_tag_skill)
        "plugin" -> {
            val iconUrl = data.string("icon_url")
            val themeColor = data.string("tag_theme_color")
            val iconItem = PluginTagItem(
                name = commandType,
                displayName = displayText,
                iconResId = R.drawable.ic_plugin_default,
                iconUrl = data.string("icon_url"),
                tagThemeColor = themeColor
            )
            PluginTagSpan(
                context, displayText,
                R.drawable.ic_plugin_default,
                iconItem, iconUrl, WeakReference(this)
            )
        }
        else -> {
            val style = CustomTagStyle.fromSlashCommandPartType(commandType)
            CustomTagSpan(
                context, displayText,
                iconRes = style.iconRes,
                bgColor = style.getBgColor(context),
                textColor = style.getTextColor(context)
            )
        }
    }
    // Exclusive bounds keep text appended later, such as the next part, outside this tag.
    text.setSpan(span, start, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

private fun TextView.appendLarkDocument(text: SpannableStringBuilder, part: MessagePart) {
    // Parts whose document selection cannot be read are skipped without adding any text.
    val selection = part.feishuDocSelectionFromData() ?: return
    val seg = "\u00A0${selection.title}\u00A0"
    val start = text.length
    text.append(seg)
    val iconRes = larkDocumentIconRes(selection.contentType, selection.url)
    val span = InputContextTagSpan(context, selection, iconRes)
    text.setSpan(span, start, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

private fun JsonObject.string(key: String): String? {
    // The double negation keeps only primitive values, so objects, arrays and JSON null all yield
    // null.
    val jsonElement = get(key)?.takeIf { !it.isJsonPrimitive.not() } ?: return null
    return jsonElement.asString?.takeIf { it.isNotEmpty() }
}
