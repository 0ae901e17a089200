/*
 * Plain holder of nullable block, fail and terminate reasons, plus limit and running counts.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationExecutionFailDetail(
  val blockReason: String?,
  val failReason: String?,
  val limit: Int?,
  val running: Int?,
  val terminateReason: String?,
)
