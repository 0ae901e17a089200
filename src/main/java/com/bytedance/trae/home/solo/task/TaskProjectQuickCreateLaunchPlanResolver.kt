/*
 * Decides how quick create launches from a group, by reusing the target's conversation or by
 * building a new context from the target's fields and the group token.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.conversation.ProjectQuickCreateContext
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.tasks.TaskProjectQuickCreateTarget
import com.bytedance.trae.kmp.home.tasks.TaskProjectQuickCreateTargetKind
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSectionKind

object TaskProjectQuickCreateLaunchPlanResolver {
    fun resolve(
        group: TaskProjectGroup,
        target: TaskProjectQuickCreateTarget,
    ): TaskProjectQuickCreateLaunchPlan {
        val inheritedConversation = target.conversation?.toAndroidConversation()
        // All three must hold to inherit: a Conversation-kind target, a non-cloud group, and a
        // conversion that is not null. Cloud groups always get a context.
        if (
            target.kind == TaskProjectQuickCreateTargetKind.Conversation &&
            group.semanticKind != TaskProjectionSectionKind.Cloud &&
            inheritedConversation != null
        ) {
            return TaskProjectQuickCreateLaunchPlan.Inherited(inheritedConversation)
        }

        return TaskProjectQuickCreateLaunchPlan.Context(target.toContext(group.groupToken))
    }

    /**
     * A null cliId becomes an empty string.
     */
    private fun TaskProjectQuickCreateTarget.toContext(groupToken: String): ProjectQuickCreateContext =
        ProjectQuickCreateContext(
            cliId = cliId.orEmpty(),
            cliType = when (kind) {
                // Direct default-folder targets are forced to the local CLI type, whatever cliType
                // the target carries.
                TaskProjectQuickCreateTargetKind.DirectDefaultFolder -> CliType.LOCAL.value
                else -> cliType
            },
            projectPath = projectPath,
            groupToken = groupToken,
            isDefaultFolder = isDefaultFolder,
            initialMode = mode,
        )
}
