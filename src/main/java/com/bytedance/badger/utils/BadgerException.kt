package com.bytedance.badger.utils

import com.bytedance.badger.monitor.CollectStage

/**
 * Exception with error code and message
 */
data class BadgerException(
    val errorMessage: String,
    val errorCode: Int = -1,
    val collectStage: CollectStage = CollectStage.collect_pre,
    val collectErrorMsg: String? = null
) : RuntimeException(
    "errorMessage: $errorMessage, errorCode: $errorCode, stage: $collectStage"
)
