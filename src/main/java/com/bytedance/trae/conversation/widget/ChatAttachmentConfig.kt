package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextSourceRolloutPolicy
import com.bytedance.trae.im.service.CliType

/** What the input's attachment (add-to-chat) panel offers. */
object ChatAttachmentConfig {
    /**
     * Plugins show wherever the add-to-chat root offers them: every mode's rows (work, code and
     * enterprise alike) list them, so only the rollout's enabled sources decide.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isPluginVisible(chatMode: ChatMode, isLocalCli: Boolean, isEnterprise: Boolean, cliType: CliType?): Boolean =
        ContextSource.PLUGINS in InputContextSourceRolloutPolicy.enabledSources
}
