/*
 * Pairs an optional git repository with an optional git ref; either may be null.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextRepositoryScope(
    val gitRepo: String?,
    val gitRef: String?,
)
