package com.bytedance.trae.kmp.home.tasks

/**
 * Clears the custom model's reasoning, vendor, API and key fields before snapshotting; other
 * fields keep their values.
 */
internal fun TaskDefinition.snapshotSafe(): TaskDefinition = copy(
    customModel = customModel?.copy(
        reasoningEffort = null,
        reasoningEffortAlias = null,
        reasoningEffortMap = null,
        vendorId = null,
        apiStyle = null,
        apiHost = null,
        apiKey = null,
        compatible = null,
    ),
)
