/*
 * Gives each built-in tag one icon plus text and fill colour resources. Callers resolve the
 * colours through a Context when drawing. Slash commands pick their style by their command string.
 */
package com.bytedance.trae.conversation.widget

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bytedance.trae.conversation.R

/** How a built-in tag in a user message looks: its icon and its text and fill colours. */
enum class CustomTagStyle(
    @DrawableRes val iconRes: Int,
    @ColorRes private val textColorRes: Int,
    @ColorRes private val bgColorRes: Int,
) {
    /**
     * All three styles share the same text and fill colour resources; only the icon differs.
     */
    TERMINAL(R.drawable.ic_custom_tag_terminal, R.color.trae_custom_tag_text, R.color.trae_custom_tag_bg),
    TYPE_CREATE_MR(R.drawable.ic_custom_tag_create_mr, R.color.trae_custom_tag_text, R.color.trae_custom_tag_bg),
    COMMAND(R.drawable.ic_custom_tag_command, R.color.trae_custom_tag_text, R.color.trae_custom_tag_bg),
    ;

    /**
     * Colours are resolved on each call, so the Context's current theme and night mode apply.
     */
    fun getTextColor(context: Context): Int = ContextCompat.getColor(context, textColorRes)

    fun getBgColor(context: Context): Int = ContextCompat.getColor(context, bgColorRes)

    /**
     * Matching is exact and case-sensitive: "terminal" gives TERMINAL, while "Terminal" or any
     * other command gives COMMAND.
     */
    companion object {
        /** The style of a slash command that is neither a skill nor a plugin, by its command. */
        fun fromSlashCommandPartType(command: String): CustomTagStyle = when (command) {
            "terminal" -> TERMINAL
            "create_mr" -> TYPE_CREATE_MR
            else -> COMMAND
        }
    }
}
