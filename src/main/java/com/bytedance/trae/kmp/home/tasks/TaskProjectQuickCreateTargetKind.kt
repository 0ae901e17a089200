/*
 * Says whether quick create reuses a conversation or targets the default folder directly.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskProjectQuickCreateTargetKind {
    Conversation,
    DirectDefaultFolder,
}
