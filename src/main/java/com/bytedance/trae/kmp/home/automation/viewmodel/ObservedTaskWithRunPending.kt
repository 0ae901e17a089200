/*
 * Pairs a task triple with one more Boolean flag and returns both unchanged in a single Pair.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationTask

private suspend inline fun observedTaskWithRunPending(
    triple: Triple<AutomationTask, Boolean, Boolean>,
    pending: Boolean
): Pair<Triple<AutomationTask, Boolean, Boolean>, Boolean> {
    return triple to pending
}
