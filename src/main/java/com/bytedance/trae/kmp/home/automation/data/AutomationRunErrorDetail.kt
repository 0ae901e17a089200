/*
 * Error detail for an automation run, with no serialization annotations; every field may be null.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationRunErrorDetail(
    val reason: String?,
    val limit: Int?,
    val running: Int?,
    val blockReason: Int?
)
