package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.network.TaskTemplateRepository
import com.bytedance.trae.conversation.tracker.ShowcaseAttribution

/**
 * Builds showcase items from remote task templates.
 */
object ShowcaseItems {

    /**
     * Id of the "Connect Desktop" showcase item.
     */
    const val DESKTOP_CONTROL_ID = "connect_desktop"

    /**
     * Builds the showcase items from [remoteTemplates].
     *
     * DESKTOP_CONTROL only appears in [ChatMode.CODE]. It is skipped entirely in other modes.
     *
     * A SendPrompt item is dropped when [shouldShow] rejects it for [sendShowcaseCount], and
     * [onSendPromptHidden] is invoked for it. `maxShowCount == -1` means unlimited;
     * `maxShowCount <= 0` means never show.
     *
     * @param mode Current chat mode — DESKTOP_CONTROL only appears in CODE mode.
     * @param desktopControlTitleOverride Title for DESKTOP_CONTROL, or null to use the remote title.
     * @param desktopControlAttribution Attribution passed to the DESKTOP_CONTROL action.
     * @param sendShowcaseCount Current send count; used to gate SendPrompt visibility.
     * @param onSendPromptHidden Invoked with (id, sendShowcaseCount, maxShowCount) for each dropped SendPrompt.
     */
    fun build(
        mode: ChatMode,
        desktopControlTitleOverride: String?,
        desktopControlAttribution: ShowcaseAttribution? = null,
        remoteTemplates: List<TaskTemplateRepository.TaskTemplateModel>,
        sendShowcaseCount: Int,
        onSendPromptHidden: (id: Int, currentCount: Int, maxShowCount: Int) -> Unit = { _, _, _ -> },
    ): List<ShowcaseItem> {
        // Output keeps the template order. A template returns null to drop out, so the result can
        // be shorter than remoteTemplates.
        return remoteTemplates.mapNotNull { remote ->
            when (val action = remote.action) {
                is TaskTemplateRepository.TaskTemplateAction.SendPrompt -> {
                    if (!shouldShow(action, sendShowcaseCount)) {
                        // Fires once per hidden SendPrompt on each build call. ConnectDesktop
                        // templates dropped outside CODE mode never trigger it.
                        onSendPromptHidden(remote.id, sendShowcaseCount, action.maxShowCount)
                        return@mapNotNull null
                    }
                    // The numeric template id becomes the item id as a string, so it cannot
                    // collide with DESKTOP_CONTROL_ID.
                    ShowcaseItem(
                        id = remote.id.toString(),
                        title = remote.title,
                        icon = remoteIcon(remote),
                        action = ShowcaseAction.SendPrompt(action.prompt, action.gitPrompt)
                    )
                }
                is TaskTemplateRepository.TaskTemplateAction.ConnectDesktop -> {
                    // DESKTOP_CONTROL only appears in CODE mode.
                    if (mode != ChatMode.CODE) return@mapNotNull null
                    // Every ConnectDesktop template gets the fixed DESKTOP_CONTROL_ID. A non-null
                    // override replaces the remote title, and the attribution may be null.
                    ShowcaseItem(
                        id = DESKTOP_CONTROL_ID,
                        title = desktopControlTitleOverride ?: remote.title,
                        icon = remoteIcon(remote),
                        action = ShowcaseAction.ConnectDesktop(
                            action.prompt,
                            desktopControlAttribution
                        )
                    )
                }
            }
        }
    }

    /**
     * SendPrompt visibility rule.
     * `maxShowCount == -1` → never limited; `maxShowCount <= 0` → never show; else show while send count < maxShowCount.
     */
    private fun shouldShow(
        action: TaskTemplateRepository.TaskTemplateAction.SendPrompt,
        sendShowcaseCount: Int,
    ): Boolean {
        // Example with maxShowCount 3: counts 0, 1 and 2 show and 3 hides. With -1 the count is
        // ignored. With 0 or -2 the item never shows.
        return action.maxShowCount == -1 ||
            (action.maxShowCount > 0 && sendShowcaseCount < action.maxShowCount)
    }

    /**
     * Uses the template's `icon` as a remote URL when it is non-empty, otherwise [ShowcaseIcon.None].
     */
    private fun remoteIcon(item: TaskTemplateRepository.TaskTemplateModel): ShowcaseIcon =
        item.icon.takeIf { it.isNotEmpty() }?.let { s -> ShowcaseIcon.RemoteUrl(s) }
            ?: ShowcaseIcon.None
}
