/*
 * Sets the JVM facade class name and holds a file-private fail-reason constant.
 */
@file:JvmName("AutomationHistoryRepositoryKt")

package com.bytedance.trae.kmp.home.automation.data

private const val FAIL_REASON_PARALLEL_LIMITED = "parallel_limited"
