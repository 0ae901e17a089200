/*
 * Four badge values, with None covering the no-badge case without null.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class AutomationExecutionBadge {
    Running,
    Waiting,
    Error,
    None
}
