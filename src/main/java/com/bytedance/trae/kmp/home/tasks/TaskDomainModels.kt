/*
 * Decides whether a hidden execution still counts as active: running, a named status matched
 * case-insensitively, or one of three exact numeric codes.
 */
package com.bytedance.trae.kmp.home.tasks

internal fun HiddenExecution.isActiveForRetention(): Boolean = isRunning ||
    status.equals("retrying", ignoreCase = true) ||
    status.equals("waiting", ignoreCase = true) ||
    status.equals("reverting", ignoreCase = true) ||
    status.equals("stopping", ignoreCase = true) ||
    status == "8" ||
    status == "9" ||
    status == "10"
