/*
 * Reasons a quick-create context is rejected, one for each failing check.
 */
package com.bytedance.trae.conversation

enum class ProjectQuickCreateRejection {
    HISTORICAL_CONVERSATION,
    INVALID_CLI_ID,
    UNSUPPORTED_CLI_TYPE,
    INVALID_PROJECT_PATH,
    CLI_UNAVAILABLE,
    CLI_TYPE_MISMATCH,
}
