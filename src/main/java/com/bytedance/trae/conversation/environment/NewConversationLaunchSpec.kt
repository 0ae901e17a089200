/*
 * Builds a launch seed for a new conversation from an existing history conversation and the
 * currently selected device. fromConversation can first strip workspace bindings from both inputs.
 * It then picks the CLI type and derives a location preference: Cloud for remote launches,
 * otherwise a Desktop target whose workspace path comes from ordered fallback chains. For cloud
 * launches it also derives a repository source preference. When CodeCloudSourceRecoveryPolicy says
 * that source needs recovery, it adds a recovery request keyed by the conversation's CLI
 * conversation id. The seed always uses CODE mode and HISTORY origin.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.git.RepositoryUrlParser
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import java.io.Serializable

data class NewConversationLaunchSpec(
    val seed: TaskEnvironmentSeed
) : Serializable {
    companion object {
        fun fromConversation(
            conversation: Conversation,
            selectedDevice: SelectedDeviceItem?,
            inheritWorkspace: Boolean = true
        ): NewConversationLaunchSpec {
            // Without workspace inheritance, the workspace bindings of the conversation and device are cleared.
            val resolvedConversation = if (inheritWorkspace) {
                conversation
            } else {
                conversation.copy(
                    workspace = null,
                    source = conversation.source?.copy(workspace = null, projectId = null)
                )
            }
            val resolvedDevice = if (inheritWorkspace) {
                selectedDevice
            } else {
                selectedDevice?.copy(selectedDirectory = null, projectId = null, projectName = null)
            }
            // This runs after stripping, but stripping leaves the device type intact, so an IDE
            // device can still turn a LOCAL conversation into an IDE launch without inheritance.
            val launchCliType = launchCliType(
                conversation = resolvedConversation,
                selectedCliType = resolvedDevice?.type
            )
            // Mode is fixed to CODE, so the mode checks below only ever depend on whether the
            // location is Cloud.
            val mode = ChatMode.CODE
            val locationPreference = toLocationPreference(
                conversation = resolvedConversation,
                device = resolvedDevice,
                launchCliType = launchCliType
            )
            val codeCloudSourcePreference = if (mode == ChatMode.CODE && locationPreference is TaskLocationPreference.Cloud) {
                toCodeSourcePreference(resolvedConversation)
            } else {
                null
            }
            // A request is made only when the policy flags the cloud source and the trimmed
            // cliConversationId is non-blank; an id of only spaces gives null here, not a request.
            val codeSourceRecoveryRequest = if (mode == ChatMode.CODE && locationPreference is TaskLocationPreference.Cloud &&
                CodeCloudSourceRecoveryPolicy.needsRecovery(codeCloudSourcePreference)
            ) {
                resolvedConversation.cliConversationId
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { CodeSourceRecoveryRequest(chatSessionId = it) }
            } else {
                null
            }
            return NewConversationLaunchSpec(
                seed = TaskEnvironmentSeed(
                    mode = mode,
                    locationPreference = locationPreference,
                    codeCloudSourcePreference = codeCloudSourcePreference,
                    origin = TaskEnvironmentSeedOrigin.HISTORY,
                    codeSourceRecoveryRequest = codeSourceRecoveryRequest
                )
            )
        }

        private fun toLocationPreference(
            conversation: Conversation,
            device: SelectedDeviceItem?,
            launchCliType: CliType
        ): TaskLocationPreference {
            // Remote launches ignore the device and every workspace field.
            if (launchCliType == CliType.REMOTE) {
                return TaskLocationPreference.Cloud
            }
            // The device is only used when it belongs to the same CLI as the conversation.
            val matchedDevice = device?.takeIf { selected ->
                selected.type == launchCliType &&
                    (
                        conversation.cliId.isNullOrBlank() ||
                            selected.id.isBlank() ||
                            selected.id == conversation.cliId
                        )
            }
            val conversationProjectId = conversation.latestProjectId?.takeIf { it.isNotBlank() }
            // For IDE with a known project id, the conversation's own workspace wins, then the
            // device directory, owner project path and display workspace. Otherwise the device
            // directory comes first, with displayWorkspace as the only backup. Example: IDE,
            // latestProjectId "p1", blank workspace, device directory "/a" gives "/a".
            val workspacePath = when (launchCliType) {
                CliType.IDE -> if (conversationProjectId != null) {
                    conversation.workspace?.takeIf { it.isNotBlank() }
                        ?: matchedDevice?.selectedDirectory?.takeIf { it.isNotBlank() }
                        ?: conversation.ownerProjectAbsolutePath?.takeIf { it.isNotBlank() }
                        ?: conversation.displayWorkspace?.takeIf { it.isNotBlank() }
                } else {
                    matchedDevice?.selectedDirectory?.takeIf { it.isNotBlank() }
                        ?: conversation.displayWorkspace?.takeIf { it.isNotBlank() }
                }
                else -> matchedDevice?.selectedDirectory?.takeIf { it.isNotBlank() }
                    ?: conversation.displayWorkspace?.takeIf { it.isNotBlank() }
            }
            // With no path there is no workspace preference at all, even when a project id is
            // known.
            val workspacePreference = workspacePath?.let {
                // Project id precedence is the conversation's latest id, then the matched device's
                // id, then the owner project id.
                val projectId = conversationProjectId
                    ?: matchedDevice?.projectId?.takeIf { it.isNotBlank() }
                    ?: conversation.ownerProjectId?.takeIf { it.isNotBlank() }
                // The device's project name is reused only if no project id was resolved or the
                // device's project id equals it, so a name from another project is not attached.
                val projectName = matchedDevice?.projectName
                    ?.takeIf { it.isNotBlank() && (projectId.isNullOrBlank() || matchedDevice.projectId == projectId) }
                WorkspacePreference(
                    path = it,
                    projectId = projectId.takeIf { launchCliType == CliType.IDE },
                    projectName = if (launchCliType == CliType.IDE) {
                        // Falls back to the path's last segment, e.g. "C:\work\app\" becomes
                        // "app".
                        projectName ?: toProjectName(it)
                    } else {
                        null
                    }
                )
            }
            return TaskLocationPreference.Desktop(
                cliId = conversation.cliId?.takeIf { it.isNotBlank() } ?: matchedDevice?.id.orEmpty(),
                cliType = launchCliType,
                workspacePreference = workspacePreference
            )
        }

        private fun launchCliType(
            conversation: Conversation,
            selectedCliType: CliType?
        ): CliType {
            // Order matters. An explicit environment on the conversation wins, and a LOCAL
            // conversation becomes IDE only when the selected device is IDE. An unrecognised
            // environment falls back to the device type, and to REMOTE when there is no device.
            return when {
                conversation.environment == CliType.IDE.value -> CliType.IDE
                conversation.environment == CliType.LOCAL.value -> {
                    if (selectedCliType == CliType.IDE) CliType.IDE else CliType.LOCAL
                }
                conversation.environment == CliType.REMOTE.value -> CliType.REMOTE
                selectedCliType != null -> selectedCliType
                else -> CliType.REMOTE
            }
        }

        // Last path segment, accepting both separator styles.
        private fun toProjectName(path: String): String? = path
            .replace('\\', '/')
            .trimEnd('/')
            .substringAfterLast('/')
            .takeIf { it.isNotBlank() }

        private fun toCodeSourcePreference(conversation: Conversation): CodeCloudSourcePreference? {
            val repoUrl = conversation.displayGitUri
            // The repo name falls back to one parsed from the git URL when the display name is
            // blank.
            val preference = CodeCloudSourcePreference(
                sourceType = conversation.source?.type,
                repoUrl = repoUrl,
                repoName = conversation.displayRepoName?.takeIf { it.isNotBlank() }
                    ?: RepositoryUrlParser.displayName(repoUrl),
                branch = conversation.repoBranch?.trim()?.takeIf { it.isNotBlank() }
            )
            // A preference with no URL, name or branch is returned as null; a source type alone
            // does not keep it.
            return if (preference.repoUrl.isNullOrBlank() &&
                preference.repoName.isNullOrBlank() &&
                preference.branch.isNullOrBlank()
            ) {
                null
            } else {
                preference
            }
        }
    }
}
