/*
 * Lists the outcomes reported for quick-create context on the task list: ACCEPTED, or one status
 * for each ProjectQuickCreateRejection, which from maps by name.
 */
package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.conversation.ProjectQuickCreateRejection

enum class TaskListQuickCreateContextStatus(val value: String) {
    ACCEPTED("accepted"),
    HISTORICAL_CONVERSATION("historical_conversation"),
    INVALID_CLI_ID("invalid_cli_id"),
    UNSUPPORTED_CLI_TYPE("unsupported_cli_type"),
    INVALID_PROJECT_PATH("invalid_project_path"),
    CLI_UNAVAILABLE("cli_unavailable"),
    CLI_TYPE_MISMATCH("cli_type_mismatch"),
    ;

    companion object {
        /**
         * Maps each rejection to the same-named status, so ACCEPTED never comes from here. Because
         * the when has no else branch, a new rejection value stops compiling until a branch is
         * added.
         */
        fun from(rejection: ProjectQuickCreateRejection): TaskListQuickCreateContextStatus = when (rejection) {
            ProjectQuickCreateRejection.HISTORICAL_CONVERSATION -> HISTORICAL_CONVERSATION
            ProjectQuickCreateRejection.INVALID_CLI_ID -> INVALID_CLI_ID
            ProjectQuickCreateRejection.UNSUPPORTED_CLI_TYPE -> UNSUPPORTED_CLI_TYPE
            ProjectQuickCreateRejection.INVALID_PROJECT_PATH -> INVALID_PROJECT_PATH
            ProjectQuickCreateRejection.CLI_UNAVAILABLE -> CLI_UNAVAILABLE
            ProjectQuickCreateRejection.CLI_TYPE_MISMATCH -> CLI_TYPE_MISMATCH
        }
    }
}
