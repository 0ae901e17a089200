/*
 * Enumerates two preferred modes, Work and Code, for quick task creation.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskQuickCreatePreferredMode {
    Work,
    Code,
}
