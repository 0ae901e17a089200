/*
 * Wraps a nullable MarketingTaskState together with a flag for success.
 */
package com.bytedance.trae.conversation

data class MarketingTaskStateResult(
    val state: MarketingTaskState?,
    val isSuccess: Boolean
)
