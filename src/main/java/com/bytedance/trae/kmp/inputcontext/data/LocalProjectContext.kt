/*
 * Identifies a local project by a non-blank cliId plus exactly one scope, either a conversation or
 * a workspace root, validated at construction.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LocalProjectContext(
    val cliId: String,
    val conversationId: String? = null,
    val workspaceRoot: String? = null,
) {
    init {
        require(cliId.isNotBlank()) { "local project cli id must not be blank" }
        val hasConversationId = !conversationId.isNullOrBlank()
        val hasWorkspaceRoot = !workspaceRoot.isNullOrBlank()
        // Blank counts as absent, so setting both or neither throws IllegalArgumentException; for
        // example, conversationId "c1" with the default workspaceRoot passes.
        require(hasConversationId != hasWorkspaceRoot) {
            "local project requires exactly one of conversationId or workspaceRoot"
        }
    }
}
