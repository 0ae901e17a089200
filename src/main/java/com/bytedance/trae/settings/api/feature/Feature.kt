/*
 * Each remoteKey is looked up inside the account scope of the remote config. defaultEnabled
 * applies whenever that value is missing or not a boolean.
 */
package com.bytedance.trae.settings.api.feature

/** A feature the remote "feature_capability_config" switches, by its key there, and its value when unset. */
enum class Feature(val remoteKey: String, val defaultEnabled: Boolean) {
    ARTIFACTS("artifacts", true),
    LARK_DOCS("lark_docs", true),
    QUERY_SUGGESTIONS("query_suggestions", true),
    CLI_TASK_TARGET_DEVICE_MIN_TRAE_WORK_VERSION("cli_task_target_device_min_trae_work_version", true),
    CLI_TASK_TARGET_DEVICE_MIN_TRAE_IDE_VERSION("cli_task_target_device_min_trae_ide_version", true),
}
