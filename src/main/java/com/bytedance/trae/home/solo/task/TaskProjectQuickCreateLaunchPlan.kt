/*
 * Result of quick-create planning: either a new context built from the target, or an existing
 * conversation to reuse.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.conversation.ProjectQuickCreateContext
import com.bytedance.trae.im.service.Conversation

sealed interface TaskProjectQuickCreateLaunchPlan {
    data class Context(
        val context: ProjectQuickCreateContext,
    ) : TaskProjectQuickCreateLaunchPlan

    data class Inherited(
        val conversation: Conversation,
    ) : TaskProjectQuickCreateLaunchPlan
}
