/*
 * Turns a project entry context into a decision for seeding a new conversation. A null context
 * gives Absent, a failed check gives Rejected with its reason, and success gives Accepted with a
 * preselected device, CODE as the initial mode and a mode source. Remote contexts skip the CLI
 * lookup, while local and IDE contexts must match a CLI in the supplied list by both id and type.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.tracker.TaskListQuickCreateModeSource
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.Cli
import com.bytedance.trae.im.service.CliType

/**
 * 把项目入口事实归一成新咨询 seed 决策。
 */
object ProjectQuickCreateContextResolver {
    
    /**
     * Checks run in a fixed order and the first failure decides the outcome, so a context that
     * breaks several rules reports only the earliest reason.
     */
    fun resolve(
        context: ProjectQuickCreateContext?,
        isNewConversation: Boolean,
        availableClis: List<Cli>,
        lastSelectedMode: String?
    ): ProjectQuickCreateResolution {
        if (context == null) return ProjectQuickCreateResolution.Absent
        // Only new conversations may be seeded, so an existing one is rejected even when its
        // context is valid.
        if (!isNewConversation) {
            return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.HISTORICAL_CONVERSATION
            )
        }
        
        // 特殊处理：远端云端设备，无需绑定实体的 CLI 获取配置
        if (context.cliType == CliType.REMOTE.value) {
            // A remote context may not use the default folder; otherwise it is accepted without
            // consulting availableClis or the CLI id.
            if (context.isDefaultFolder) {
                return ProjectQuickCreateResolution.Rejected(
                    ProjectQuickCreateRejection.UNSUPPORTED_CLI_TYPE
                )
            }
            return ProjectQuickCreateResolution.Accepted(
                ProjectQuickCreateSelection(
                    selectedDevice = SelectedDeviceItem(
                        id = "",
                        name = "",
                        type = CliType.REMOTE,
                        selectedDirectory = null
                    ),
                    initialMode = ChatMode.CODE,
                    modeSource = resolveModeSource(context.cliType, lastSelectedMode)
                        ?: throw IllegalStateException("Required value was null.")
                )
            )
        }

        val cliId = context.cliId.trim()
        if (cliId.isEmpty()) {
            return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.INVALID_CLI_ID
            )
        }
        
        // The raw type string is compared exactly, with no trimming, and anything other than the
        // local or IDE value is rejected.
        val cliType = when (context.cliType) {
            CliType.LOCAL.value -> CliType.LOCAL
            CliType.IDE.value -> CliType.IDE
            else -> {
                return ProjectQuickCreateResolution.Rejected(
                    ProjectQuickCreateRejection.UNSUPPORTED_CLI_TYPE
                )
            }
        }
        
        // 本地设备、IDE 设备的校验
        if (context.isDefaultFolder && cliType != CliType.LOCAL) {
            return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.UNSUPPORTED_CLI_TYPE
            )
        }
        // The default folder is allowed only for local CLIs, and it is the one case where a
        // missing path passes; a path of "  " trims to empty and becomes null.
        val projectPath = context.projectPath?.trim()?.takeIf { it.isNotEmpty() }
        if (!context.isDefaultFolder && projectPath == null) {
            return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.INVALID_PROJECT_PATH
            )
        }

        // If the list holds duplicate ids, the first match wins; a missing id means the CLI is not
        // currently available.
        val matchedCli = availableClis.firstOrNull { it.id == cliId }
            ?: return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.CLI_UNAVAILABLE
            )

        // A CLI whose reported type is null or differs from the context's type is rejected, so a
        // matching id alone is not enough.
        if (matchedCli.type != cliType.value) {
            return ProjectQuickCreateResolution.Rejected(
                ProjectQuickCreateRejection.CLI_TYPE_MISMATCH
            )
        }
        val modeSource = resolveModeSource(cliType.value, lastSelectedMode)
            ?: throw IllegalStateException("Required value was null.")

        // 除远端外至少有两种不同的 CLI 类型
        val hasMultipleCliTypes = availableClis.mapNotNull { it.type }
            .filter { it != CliType.REMOTE.value }
            .toSet().size >= 2
        // Product type is shown only when at least two distinct non-remote types are available:
        // LOCAL, IDE and REMOTE give a set of two (true), while LOCAL, LOCAL and REMOTE give one
        // (false). The project name is the last path segment, kept only for IDE: C:\work\app\
        // becomes C:/work/app and then app. The directory is null for the default folder.
        return ProjectQuickCreateResolution.Accepted(
            ProjectQuickCreateSelection(
                selectedDevice = SelectedDeviceItem(
                    id = cliId,
                    name = matchedCli.name.orEmpty(),
                    type = cliType,
                    selectedDirectory = projectPath.takeUnless { context.isDefaultFolder },
                    ideVersion = matchedCli.ideVersion,
                    projectName = projectPath
                        .orEmpty()
                        .replace('\\', '/')
                        .trimEnd('/')
                        .substringAfterLast('/')
                        .takeIf { cliType == CliType.IDE && it.isNotBlank() },
                    showProductType = hasMultipleCliTypes
                ),
                initialMode = ChatMode.CODE,
                modeSource = modeSource
            )
        )
    }

    /**
     * Trims and lowercases the type, then maps each of the three known types to the forced-code
     * source; any other string gives null, which resolve turns into an IllegalStateException.
     */
    fun resolveModeSource(
        cliType: String,
        lastSelectedMode: String?
    ): TaskListQuickCreateModeSource? {
        val normalized = cliType.trim().lowercase()
        return when (normalized) {
            CliType.LOCAL.value, CliType.REMOTE.value, CliType.IDE.value ->
                TaskListQuickCreateModeSource.AGENT_WINDOW_FORCED_CODE
            else -> null
        }
    }
}
