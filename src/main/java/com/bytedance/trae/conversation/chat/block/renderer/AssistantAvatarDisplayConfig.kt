/*
 * Every agent, CLI and mode resolves to the same default key and display name, and every key maps
 * to one drawable, so each reply shows one fixed identity.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import androidx.annotation.DrawableRes
import com.bytedance.trae.conversation.R

/** The avatar and name a reply is shown under: the app's own for every agent, CLI and mode the app has. */
object AssistantAvatarDisplayConfig {
    const val AVATAR_DEFAULT = "default"

    data class Display(val avatarKey: String, val displayName: String)

    fun resolve(agentType: String?, cliType: String?, mode: String?): Display = Display(AVATAR_DEFAULT, "TRAE")

    @DrawableRes
    fun avatarResId(avatarKey: String): Int = R.drawable.ic_assistant_avatar
}
