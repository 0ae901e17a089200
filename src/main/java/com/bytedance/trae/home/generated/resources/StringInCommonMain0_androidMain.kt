/*
 * Gives each string key a StringResource whose text sits in one shared values file,
 * strings.commonMain.cvr, located by a byte offset and a byte length. Each call builds a new
 * StringResource from three parts: an id made of "string:" plus the key, the bare key, and a
 * one-element set holding a ResourceItem with no qualifiers, the file path, the offset and the
 * size. The entries are sorted by key. In the numbers shown, each offset equals the previous
 * offset plus the previous size plus one, so the spans follow one another through the file with
 * one skipped byte between them. Changing the stored length of any entry therefore moves the
 * offset of every entry after it.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Starts at the file's first byte: offset 0 with size 67 covers bytes 0 to 66. Byte 67 is skipped,
 * and the next span begins at 68.
 */
public fun __res_init_automation_create_from_template(): StringResource =
    StringResource("string:automation_create_from_template", "automation_create_from_template", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 0, 67)))

/**
 * The offset 68 comes from 0 + 67 + 1, following the span above. Its 54 bytes run to byte 121.
 */
public fun __res_init_automation_create_manually(): StringResource =
    StringResource("string:automation_create_manually", "automation_create_manually", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 68, 54)))

/**
 * This entry has the same 54-byte size as the one above, so its offset of 123 is exactly 55 above
 * that entry's 68. It ends at byte 176.
 */
public fun __res_init_automation_create_via_chat(): StringResource =
    StringResource("string:automation_create_via_chat", "automation_create_via_chat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 123, 54)))

/**
 * Covers 38 bytes, from 178 to 215. Byte 216 is skipped, and the next entry opens at 217.
 */
public fun __res_init_automation_prefill(): StringResource =
    StringResource("string:automation_prefill", "automation_prefill", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 178, 38)))

/**
 * The offset 217 is 178 + 38 + 1. The id is the key with "string:" placed in front, the same way
 * as in every other function in this file.
 */
public fun __res_init_cmp_automation_auto_model(): StringResource =
    StringResource("string:cmp_automation_auto_model", "cmp_automation_auto_model", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 217, 49)))

/**
 * Reads 37 bytes from 267, ending at 303. The empty qualifier set means this resource has a single
 * variant with no locale or other qualifier attached.
 */
public fun __res_init_cmp_automation_branch(): StringResource =
    StringResource("string:cmp_automation_branch", "cmp_automation_branch", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 267, 37)))

/**
 * Has the same 37-byte size as the entry above. It runs from 305 to 341, and the next entry begins
 * at 343.
 */
public fun __res_init_cmp_automation_cancel(): StringResource =
    StringResource("string:cmp_automation_cancel", "cmp_automation_cancel", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 305, 37)))

/**
 * Covers 36 bytes from 343 through 378. Each call returns a new StringResource object, because the
 * expression body is evaluated again every time.
 */
public fun __res_init_cmp_automation_cloud(): StringResource =
    StringResource("string:cmp_automation_cloud", "cmp_automation_cloud", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 343, 36)))

/**
 * Reads bytes 380 to 414, which is 35 bytes. The next offset is 416, which is 380 + 35 + 1.
 */
public fun __res_init_cmp_automation_code(): StringResource =
    StringResource("string:cmp_automation_code", "cmp_automation_code", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 380, 35)))

/**
 * Covers 56 bytes starting at 416, ending at 471. The span after it begins at 473.
 */
public fun __res_init_cmp_automation_create_failed(): StringResource =
    StringResource("string:cmp_automation_create_failed", "cmp_automation_create_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 416, 56)))

/**
 * Offset 473 and size 57 cover bytes 473 to 529. If this span grew by one byte, 531 and every
 * later offset would have to move up by one.
 */
public fun __res_init_cmp_automation_create_success(): StringResource =
    StringResource("string:cmp_automation_create_success", "cmp_automation_create_success", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 473, 57)))

/**
 * Covers 58 bytes from 531 to 588. Byte 590 opens the next entry.
 */
public fun __res_init_cmp_automation_custom_schedule(): StringResource =
    StringResource("string:cmp_automation_custom_schedule", "cmp_automation_custom_schedule", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 531, 58)))

/**
 * A 36-byte span, 590 to 625. Its key sorts after the schedule key above, matching the rising
 * offsets.
 */
public fun __res_init_cmp_automation_daily(): StringResource =
    StringResource("string:cmp_automation_daily", "cmp_automation_daily", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 590, 36)))

/**
 * Reads 37 bytes from 627, ending at 663. The next span begins at 665.
 */
public fun __res_init_cmp_automation_delete(): StringResource =
    StringResource("string:cmp_automation_delete", "cmp_automation_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 627, 37)))

/**
 * Covers 665 to 720, which is 56 bytes, the same size as the create-failed entry at 416.
 */
public fun __res_init_cmp_automation_delete_failed(): StringResource =
    StringResource("string:cmp_automation_delete_failed", "cmp_automation_delete_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 665, 56)))

/**
 * Covers 57 bytes from 722 through 778. The next span follows at 780.
 */
public fun __res_init_cmp_automation_delete_message(): StringResource =
    StringResource("string:cmp_automation_delete_message", "cmp_automation_delete_message", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 722, 57)))

/**
 * Covers 51 bytes, bytes 780 to 830. The next offset is 832, which is 780 + 51 + 1.
 */
public fun __res_init_cmp_automation_delete_title(): StringResource =
    StringResource("string:cmp_automation_delete_title", "cmp_automation_delete_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 780, 51)))

/**
 * Reads a short 35-byte span from 832 to 866.
 */
public fun __res_init_cmp_automation_edit(): StringResource =
    StringResource("string:cmp_automation_edit", "cmp_automation_edit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 832, 35)))

/**
 * Covers 64 bytes from 868 up to 931. The next entry is at 933.
 */
public fun __res_init_cmp_automation_empty_description(): StringResource =
    StringResource("string:cmp_automation_empty_description", "cmp_automation_empty_description", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 868, 64)))

/**
 * Bytes 933 to 982, 50 long. The span after it starts at 984.
 */
public fun __res_init_cmp_automation_empty_title(): StringResource =
    StringResource("string:cmp_automation_empty_title", "cmp_automation_empty_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 933, 50)))

/**
 * Covers 49 bytes starting at 984, ending at 1032. This is the first span to pass the 1000-byte
 * mark.
 */
public fun __res_init_cmp_automation_every_days(): StringResource =
    StringResource("string:cmp_automation_every_days", "cmp_automation_every_days", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 984, 49)))

/**
 * Reads 78 bytes from 1034 to 1111, the longest span so far.
 */
public fun __res_init_cmp_automation_every_days_without_time(): StringResource =
    StringResource("string:cmp_automation_every_days_without_time", "cmp_automation_every_days_without_time", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1034, 78)))

/**
 * Covers 50 bytes, 1113 to 1162. The next span opens at 1164.
 */
public fun __res_init_cmp_automation_every_hours(): StringResource =
    StringResource("string:cmp_automation_every_hours", "cmp_automation_every_hours", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1113, 50)))

/**
 * Covers 56 bytes from 1164 through 1219. The next entry begins at 1221.
 */
public fun __res_init_cmp_automation_every_minutes(): StringResource =
    StringResource("string:cmp_automation_every_minutes", "cmp_automation_every_minutes", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1164, 56)))

/**
 * Covers 84 bytes, 1221 to 1304, and starts the run of execution-failure keys, whose spans are
 * noticeably longer than those before them.
 */
public fun __res_init_cmp_automation_execution_failure_confirm(): StringResource =
    StringResource("string:cmp_automation_execution_failure_confirm", "cmp_automation_execution_failure_confirm", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1221, 84)))

/**
 * Takes 112 bytes from 1306, ending at 1417. It is the first span in the file longer than 100
 * bytes.
 */
public fun __res_init_cmp_automation_execution_failure_daily_limit_reached(): StringResource =
    StringResource("string:cmp_automation_execution_failure_daily_limit_reached", "cmp_automation_execution_failure_daily_limit_reached", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1306, 112)))

/**
 * Covers 106 bytes, 1419 through 1524. The next offset is 1526.
 */
public fun __res_init_cmp_automation_execution_failure_execution_timeout(): StringResource =
    StringResource("string:cmp_automation_execution_failure_execution_timeout", "cmp_automation_execution_failure_execution_timeout", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1419, 106)))

/**
 * Covers 92 bytes from 1526, ending at 1617.
 */
public fun __res_init_cmp_automation_execution_failure_model_error(): StringResource =
    StringResource("string:cmp_automation_execution_failure_model_error", "cmp_automation_execution_failure_model_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1526, 92)))

/**
 * Reads 99 bytes starting at 1619, which is 1526 + 92 + 1, and ends at 1717.
 */
public fun __res_init_cmp_automation_execution_failure_no_entitlement(): StringResource =
    StringResource("string:cmp_automation_execution_failure_no_entitlement", "cmp_automation_execution_failure_no_entitlement", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1619, 99)))

/**
 * Covers 113 bytes from 1719 to 1831. The next span begins at 1833.
 */
public fun __res_init_cmp_automation_execution_failure_not_in_activity_time(): StringResource =
    StringResource("string:cmp_automation_execution_failure_not_in_activity_time", "cmp_automation_execution_failure_not_in_activity_time", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1719, 113)))

/**
 * Covers 105 bytes, 1833 through 1937, and starts the group of parallel-limited keys.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited", "cmp_automation_execution_failure_parallel_limited", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1833, 105)))

/**
 * Covers 127 bytes from 1939 up to 2065. Byte 2067 starts the next span.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited_exhausted(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited_exhausted", "cmp_automation_execution_failure_parallel_limited_exhausted", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 1939, 127)))

/**
 * Covers 119 bytes starting at 2067, ending at 2185.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited_first(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited_first", "cmp_automation_execution_failure_parallel_limited_first", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2067, 119)))

/**
 * Reads 128 bytes, 2187 to 2314. The next entry opens at 2316.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited_superseded(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited_superseded", "cmp_automation_execution_failure_parallel_limited_superseded", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2187, 128)))

/**
 * Covers 121 bytes from 2316 through 2436.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited_timeout(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited_timeout", "cmp_automation_execution_failure_parallel_limited_timeout", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2316, 121)))

/**
 * At 135 bytes, from 2438 to 2572, this is the largest size anywhere in the file.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited_token_expired(): StringResource =
    StringResource("string:cmp_automation_execution_failure_parallel_limited_token_expired", "cmp_automation_execution_failure_parallel_limited_token_expired", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2438, 135)))

/**
 * Covers exactly 100 bytes, 2574 to 2673. The next offset is 2574 + 100 + 1 = 2675.
 */
public fun __res_init_cmp_automation_execution_failure_prompt_too_long(): StringResource =
    StringResource("string:cmp_automation_execution_failure_prompt_too_long", "cmp_automation_execution_failure_prompt_too_long", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2574, 100)))

/**
 * This is also 100 bytes long, running from 2675 to 2774, so it starts exactly 101 bytes after the
 * entry above.
 */
public fun __res_init_cmp_automation_execution_failure_quota_exhausted(): StringResource =
    StringResource("string:cmp_automation_execution_failure_quota_exhausted", "cmp_automation_execution_failure_quota_exhausted", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2675, 100)))

/**
 * Covers 99 bytes from 2776 up to 2874. The span after it begins at 2876.
 */
public fun __res_init_cmp_automation_execution_failure_sandbox_failed(): StringResource =
    StringResource("string:cmp_automation_execution_failure_sandbox_failed", "cmp_automation_execution_failure_sandbox_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2776, 99)))

/**
 * Covers 106 bytes, 2876 through 2981, the same size as the execution-timeout entry at 1419.
 */
public fun __res_init_cmp_automation_execution_failure_sensitive_content(): StringResource =
    StringResource("string:cmp_automation_execution_failure_sensitive_content", "cmp_automation_execution_failure_sensitive_content", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2876, 106)))

/**
 * Covers 99 bytes from 2983, ending at 3081.
 */
public fun __res_init_cmp_automation_execution_failure_session_failed(): StringResource =
    StringResource("string:cmp_automation_execution_failure_session_failed", "cmp_automation_execution_failure_session_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 2983, 99)))

/**
 * Covers 78 bytes starting at 3083 and ending at 3160. Its key sorts between session_failed and
 * token_expired, which is why it sits here.
 */
public fun __res_init_cmp_automation_execution_failure_title(): StringResource =
    StringResource("string:cmp_automation_execution_failure_title", "cmp_automation_execution_failure_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3083, 78)))

/**
 * Covers 98 bytes, 3162 to 3259. The next span follows at 3261.
 */
public fun __res_init_cmp_automation_execution_failure_token_expired(): StringResource =
    StringResource("string:cmp_automation_execution_failure_token_expired", "cmp_automation_execution_failure_token_expired", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3162, 98)))

/**
 * Covers 84 bytes from 3261 through 3344, the same size as the confirm entry at 1221.
 */
public fun __res_init_cmp_automation_execution_failure_unknown(): StringResource =
    StringResource("string:cmp_automation_execution_failure_unknown", "cmp_automation_execution_failure_unknown", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3261, 84)))

/**
 * Reads 99 bytes starting at 3346, ending at 3444. This closes the execution-failure group.
 */
public fun __res_init_cmp_automation_execution_failure_worker_offline(): StringResource =
    StringResource("string:cmp_automation_execution_failure_worker_offline", "cmp_automation_execution_failure_worker_offline", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3346, 99)))

/**
 * Covers 57 bytes from 3446 to 3502. The next offset is 3504.
 */
public fun __res_init_cmp_automation_execution_time(): StringResource =
    StringResource("string:cmp_automation_execution_time", "cmp_automation_execution_time", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3446, 57)))

/**
 * Covers 44 bytes, 3504 through 3547. The next span begins at 3549.
 */
public fun __res_init_cmp_automation_form_name(): StringResource =
    StringResource("string:cmp_automation_form_name", "cmp_automation_form_name", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3504, 44)))

/**
 * Covers 57 bytes starting at 3549, ending at 3605.
 */
public fun __res_init_cmp_automation_form_name_hint(): StringResource =
    StringResource("string:cmp_automation_form_name_hint", "cmp_automation_form_name_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3549, 57)))

/**
 * Covers 71 bytes from 3607 up to 3677. The next span opens at 3679.
 */
public fun __res_init_cmp_automation_form_name_over_limit(): StringResource =
    StringResource("string:cmp_automation_form_name_over_limit", "cmp_automation_form_name_over_limit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3607, 71)))

/**
 * Covers 50 bytes, 3679 to 3728.
 */
public fun __res_init_cmp_automation_form_prompt(): StringResource =
    StringResource("string:cmp_automation_form_prompt", "cmp_automation_form_prompt", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3679, 50)))

/**
 * Covers 63 bytes starting at 3730, which is 3679 + 50 + 1, and ends at 3792.
 */
public fun __res_init_cmp_automation_form_prompt_hint(): StringResource =
    StringResource("string:cmp_automation_form_prompt_hint", "cmp_automation_form_prompt_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3730, 63)))

/**
 * Covers 58 bytes from 3794 to 3851. This is the first of the history keys.
 */
public fun __res_init_cmp_automation_history_current(): StringResource =
    StringResource("string:cmp_automation_history_current", "cmp_automation_history_current", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3794, 58)))

/**
 * Covers 84 bytes, 3853 through 3936. The next entry is at 3938.
 */
public fun __res_init_cmp_automation_history_empty_description(): StringResource =
    StringResource("string:cmp_automation_history_empty_description", "cmp_automation_history_empty_description", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3853, 84)))

/**
 * Covers 70 bytes from 3938 to 4007.
 */
public fun __res_init_cmp_automation_history_empty_title(): StringResource =
    StringResource("string:cmp_automation_history_empty_title", "cmp_automation_history_empty_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 3938, 70)))

/**
 * Covers 56 bytes starting at 4009, ending at 4064. Byte 4066 begins the next span.
 */
public fun __res_init_cmp_automation_history_error(): StringResource =
    StringResource("string:cmp_automation_history_error", "cmp_automation_history_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4009, 56)))

/**
 * Covers 58 bytes, 4066 to 4123, the same size as the history-current entry at 3794.
 */
public fun __res_init_cmp_automation_history_running(): StringResource =
    StringResource("string:cmp_automation_history_running", "cmp_automation_history_running", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4066, 58)))

/**
 * Covers 56 bytes from 4125 up to 4180.
 */
public fun __res_init_cmp_automation_history_title(): StringResource =
    StringResource("string:cmp_automation_history_title", "cmp_automation_history_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4125, 56)))

/**
 * Covers 58 bytes, 4182 through 4239. The next offset is 4241.
 */
public fun __res_init_cmp_automation_history_waiting(): StringResource =
    StringResource("string:cmp_automation_history_waiting", "cmp_automation_history_waiting", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4182, 58)))

/**
 * Covers 56 bytes starting at 4241 and ending at 4296.
 */
public fun __res_init_cmp_automation_interval_days(): StringResource =
    StringResource("string:cmp_automation_interval_days", "cmp_automation_interval_days", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4241, 56)))

/**
 * Covers 57 bytes from 4298 to 4354. The next span opens at 4356.
 */
public fun __res_init_cmp_automation_interval_every(): StringResource =
    StringResource("string:cmp_automation_interval_every", "cmp_automation_interval_every", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4298, 57)))

/**
 * This is another 57-byte span, 4356 to 4412, so its offset is 58 above the entry before it.
 */
public fun __res_init_cmp_automation_interval_hours(): StringResource =
    StringResource("string:cmp_automation_interval_hours", "cmp_automation_interval_hours", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4356, 57)))

/**
 * Covers 63 bytes from 4414 up to 4476.
 */
public fun __res_init_cmp_automation_interval_minutes(): StringResource =
    StringResource("string:cmp_automation_interval_minutes", "cmp_automation_interval_minutes", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4414, 63)))

/**
 * Covers 50 bytes, 4478 through 4527. The next entry starts at 4529.
 */
public fun __res_init_cmp_automation_load_failed(): StringResource =
    StringResource("string:cmp_automation_load_failed", "cmp_automation_load_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4478, 50)))

/**
 * Covers 72 bytes from 4529 to 4600.
 */
public fun __res_init_cmp_automation_local_management_hint(): StringResource =
    StringResource("string:cmp_automation_local_management_hint", "cmp_automation_local_management_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4529, 72)))

/**
 * Covers 42 bytes starting at 4602, ending at 4643.
 */
public fun __res_init_cmp_automation_monthly(): StringResource =
    StringResource("string:cmp_automation_monthly", "cmp_automation_monthly", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4602, 42)))

/**
 * Covers 58 bytes, 4645 to 4702. The span after it begins at 4704.
 */
public fun __res_init_cmp_automation_prompt_too_long(): StringResource =
    StringResource("string:cmp_automation_prompt_too_long", "cmp_automation_prompt_too_long", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4645, 58)))

/**
 * Covers 37 bytes from 4704 through 4740, the shortest of the repeat keys.
 */
public fun __res_init_cmp_automation_repeat(): StringResource =
    StringResource("string:cmp_automation_repeat", "cmp_automation_repeat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4704, 37)))

/**
 * Covers 51 bytes from 4742 up to 4792. The next offset is 4742 + 51 + 1 = 4794.
 */
public fun __res_init_cmp_automation_repeat_daily(): StringResource =
    StringResource("string:cmp_automation_repeat_daily", "cmp_automation_repeat_daily", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4742, 51)))

/**
 * Covers 63 bytes, 4794 to 4856.
 */
public fun __res_init_cmp_automation_repeat_every_day(): StringResource =
    StringResource("string:cmp_automation_repeat_every_day", "cmp_automation_repeat_every_day", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4794, 63)))

/**
 * Covers 65 bytes from 4858 through 4922.
 */
public fun __res_init_cmp_automation_repeat_every_month(): StringResource =
    StringResource("string:cmp_automation_repeat_every_month", "cmp_automation_repeat_every_month", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4858, 65)))

/**
 * Covers 64 bytes starting at 4924 and ending at 4987.
 */
public fun __res_init_cmp_automation_repeat_every_week(): StringResource =
    StringResource("string:cmp_automation_repeat_every_week", "cmp_automation_repeat_every_week", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4924, 64)))

/**
 * Covers 58 bytes, 4989 to 5046. The next span opens at 5048.
 */
public fun __res_init_cmp_automation_repeat_interval(): StringResource =
    StringResource("string:cmp_automation_repeat_interval", "cmp_automation_repeat_interval", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 4989, 58)))

/**
 * Covers 57 bytes from 5048 up to 5104.
 */
public fun __res_init_cmp_automation_repeat_monthly(): StringResource =
    StringResource("string:cmp_automation_repeat_monthly", "cmp_automation_repeat_monthly", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5048, 57)))

/**
 * Covers 56 bytes from 5106 through 5161. This closes the repeat group.
 */
public fun __res_init_cmp_automation_repeat_weekly(): StringResource =
    StringResource("string:cmp_automation_repeat_weekly", "cmp_automation_repeat_weekly", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5106, 56)))

/**
 * Covers 49 bytes, 5163 to 5211. The next span starts at 5213.
 */
public fun __res_init_cmp_automation_repository(): StringResource =
    StringResource("string:cmp_automation_repository", "cmp_automation_repository", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5163, 49)))

/**
 * Covers 58 bytes starting at 5213, ending at 5270.
 */
public fun __res_init_cmp_automation_run_daily_limit(): StringResource =
    StringResource("string:cmp_automation_run_daily_limit", "cmp_automation_run_daily_limit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5213, 58)))

/**
 * Covers 113 bytes from 5272 to 5384, one of the few spans above 100 bytes outside the
 * execution-failure group.
 */
public fun __res_init_cmp_automation_run_enterprise_parallel_limit_flagship(): StringResource =
    StringResource("string:cmp_automation_run_enterprise_parallel_limit_flagship", "cmp_automation_run_enterprise_parallel_limit_flagship", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5272, 113)))

/**
 * Covers 105 bytes, 5386 through 5490. The next offset is 5492.
 */
public fun __res_init_cmp_automation_run_enterprise_parallel_limit_team(): StringResource =
    StringResource("string:cmp_automation_run_enterprise_parallel_limit_team", "cmp_automation_run_enterprise_parallel_limit_team", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5386, 105)))

/**
 * Covers 49 bytes from 5492 up to 5540.
 */
public fun __res_init_cmp_automation_run_failed(): StringResource =
    StringResource("string:cmp_automation_run_failed", "cmp_automation_run_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5492, 49)))

/**
 * Covers 56 bytes starting at 5542, ending at 5597.
 */
public fun __res_init_cmp_automation_run_no_access(): StringResource =
    StringResource("string:cmp_automation_run_no_access", "cmp_automation_run_no_access", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5542, 56)))

/**
 * Covers 79 bytes, 5599 to 5677. The next span begins at 5679.
 */
public fun __res_init_cmp_automation_run_not_in_activity_time(): StringResource =
    StringResource("string:cmp_automation_run_not_in_activity_time", "cmp_automation_run_not_in_activity_time", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5599, 79)))

/**
 * Covers 42 bytes from 5679 through 5720.
 */
public fun __res_init_cmp_automation_run_now(): StringResource =
    StringResource("string:cmp_automation_run_now", "cmp_automation_run_now", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5679, 42)))

/**
 * Covers 65 bytes from 5722, which is 5679 + 42 + 1, and ends at 5786.
 */
public fun __res_init_cmp_automation_run_parallel_limit(): StringResource =
    StringResource("string:cmp_automation_run_parallel_limit", "cmp_automation_run_parallel_limit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5722, 65)))

/**
 * Covers 78 bytes, 5788 to 5865.
 */
public fun __res_init_cmp_automation_run_risk_account_logout(): StringResource =
    StringResource("string:cmp_automation_run_risk_account_logout", "cmp_automation_run_risk_account_logout", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5788, 78)))

/**
 * Covers 50 bytes starting at 5867 and ending at 5916.
 */
public fun __res_init_cmp_automation_run_started(): StringResource =
    StringResource("string:cmp_automation_run_started", "cmp_automation_run_started", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5867, 50)))

/**
 * Covers 57 bytes from 5918 up to 5974. The next entry is at 5976.
 */
public fun __res_init_cmp_automation_run_triggering(): StringResource =
    StringResource("string:cmp_automation_run_triggering", "cmp_automation_run_triggering", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5918, 57)))

/**
 * Covers 71 bytes, 5976 through 6046.
 */
public fun __res_init_cmp_automation_schedule_unavailable(): StringResource =
    StringResource("string:cmp_automation_schedule_unavailable", "cmp_automation_schedule_unavailable", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 5976, 71)))

/**
 * This is also a 71-byte span, 6048 to 6118, so it sits exactly 72 bytes after the entry above.
 */
public fun __res_init_cmp_automation_template_sheet_title(): StringResource =
    StringResource("string:cmp_automation_template_sheet_title", "cmp_automation_template_sheet_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6048, 71)))

/**
 * Covers 35 bytes from 6120 through 6154. The next span opens at 6156.
 */
public fun __res_init_cmp_automation_time(): StringResource =
    StringResource("string:cmp_automation_time", "cmp_automation_time", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6120, 35)))

/**
 * Covers 63 bytes starting at 6156, ending at 6218.
 */
public fun __res_init_cmp_automation_toggle_disabling(): StringResource =
    StringResource("string:cmp_automation_toggle_disabling", "cmp_automation_toggle_disabling", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6156, 63)))

/**
 * Covers 58 bytes, 6220 to 6277.
 */
public fun __res_init_cmp_automation_toggle_enabling(): StringResource =
    StringResource("string:cmp_automation_toggle_enabling", "cmp_automation_toggle_enabling", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6220, 58)))

/**
 * Covers 56 bytes from 6279 up to 6334. The next offset is 6336.
 */
public fun __res_init_cmp_automation_toggle_failed(): StringResource =
    StringResource("string:cmp_automation_toggle_failed", "cmp_automation_toggle_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6279, 56)))

/**
 * Covers 50 bytes, 6336 through 6385. The seven full weekday keys all use 50 bytes, but because of
 * key sorting they are not contiguous: the separator and short-day keys fall between thu and the
 * rest.
 */
public fun __res_init_cmp_automation_weekday_fri(): StringResource =
    StringResource("string:cmp_automation_weekday_fri", "cmp_automation_weekday_fri", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6336, 50)))

/**
 * This is another 50-byte day span, 6387 to 6436, placed 51 bytes after the fri entry.
 */
public fun __res_init_cmp_automation_weekday_mon(): StringResource =
    StringResource("string:cmp_automation_weekday_mon", "cmp_automation_weekday_mon", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6387, 50)))

/**
 * Covers 50 bytes from 6438 up to 6487.
 */
public fun __res_init_cmp_automation_weekday_sat(): StringResource =
    StringResource("string:cmp_automation_weekday_sat", "cmp_automation_weekday_sat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6438, 50)))

/**
 * Covers 64 bytes from 6489 through 6552. It sorts between sat and short_fri, so it splits the
 * full weekday run.
 */
public fun __res_init_cmp_automation_weekday_separator(): StringResource =
    StringResource("string:cmp_automation_weekday_separator", "cmp_automation_weekday_separator", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6489, 64)))

/**
 * Covers 64 bytes starting at 6554, ending at 6617. Each of the seven short-day keys has this same
 * 64-byte size.
 */
public fun __res_init_cmp_automation_weekday_short_fri(): StringResource =
    StringResource("string:cmp_automation_weekday_short_fri", "cmp_automation_weekday_short_fri", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6554, 64)))

/**
 * Covers 64 bytes, 6619 to 6682, exactly 65 after short_fri.
 */
public fun __res_init_cmp_automation_weekday_short_mon(): StringResource =
    StringResource("string:cmp_automation_weekday_short_mon", "cmp_automation_weekday_short_mon", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6619, 64)))

/**
 * Covers 64 bytes from 6684 through 6747.
 */
public fun __res_init_cmp_automation_weekday_short_sat(): StringResource =
    StringResource("string:cmp_automation_weekday_short_sat", "cmp_automation_weekday_short_sat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6684, 64)))

/**
 * Covers 64 bytes, 6749 up to 6812. The next span opens at 6814.
 */
public fun __res_init_cmp_automation_weekday_short_sun(): StringResource =
    StringResource("string:cmp_automation_weekday_short_sun", "cmp_automation_weekday_short_sun", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6749, 64)))

/**
 * Covers 64 bytes starting at 6814 and ending at 6877.
 */
public fun __res_init_cmp_automation_weekday_short_thu(): StringResource =
    StringResource("string:cmp_automation_weekday_short_thu", "cmp_automation_weekday_short_thu", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6814, 64)))

/**
 * Covers 64 bytes from 6879 to 6942.
 */
public fun __res_init_cmp_automation_weekday_short_tue(): StringResource =
    StringResource("string:cmp_automation_weekday_short_tue", "cmp_automation_weekday_short_tue", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6879, 64)))

/**
 * Covers 64 bytes, 6944 through 7007. This is the last short-day span. It ends at 7007, which is
 * 6554 + 7 × 65 − 2.
 */
public fun __res_init_cmp_automation_weekday_short_wed(): StringResource =
    StringResource("string:cmp_automation_weekday_short_wed", "cmp_automation_weekday_short_wed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 6944, 64)))

/**
 * Covers 50 bytes from 7009, picking up the full weekday keys again after the short run, and ends
 * at 7058.
 */
public fun __res_init_cmp_automation_weekday_sun(): StringResource =
    StringResource("string:cmp_automation_weekday_sun", "cmp_automation_weekday_sun", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7009, 50)))

/**
 * Covers 50 bytes, 7060 to 7109.
 */
public fun __res_init_cmp_automation_weekday_thu(): StringResource =
    StringResource("string:cmp_automation_weekday_thu", "cmp_automation_weekday_thu", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7060, 50)))

/**
 * Covers 50 bytes starting at 7111, ending at 7160.
 */
public fun __res_init_cmp_automation_weekday_tue(): StringResource =
    StringResource("string:cmp_automation_weekday_tue", "cmp_automation_weekday_tue", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7111, 50)))

/**
 * Covers 50 bytes from 7162 through 7211. This closes the weekday keys.
 */
public fun __res_init_cmp_automation_weekday_wed(): StringResource =
    StringResource("string:cmp_automation_weekday_wed", "cmp_automation_weekday_wed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7162, 50)))

/**
 * Covers 37 bytes, 7213 up to 7249. The next offset is 7251.
 */
public fun __res_init_cmp_automation_weekly(): StringResource =
    StringResource("string:cmp_automation_weekly", "cmp_automation_weekly", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7213, 37)))

/**
 * Covers 56 bytes from 7251 to 7306.
 */
public fun __res_init_cmp_automation_weekly_single(): StringResource =
    StringResource("string:cmp_automation_weekly_single", "cmp_automation_weekly_single", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7251, 56)))

/**
 * Covers 35 bytes, 7308 through 7342. This is the last key with the automation prefix.
 */
public fun __res_init_cmp_automation_work(): StringResource =
    StringResource("string:cmp_automation_work", "cmp_automation_work", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7308, 35)))

/**
 * Covers 65 bytes starting at 7344, ending at 7408, and opens the device-management keys.
 */
public fun __res_init_cmp_device_management_guide_ide_step2(): StringResource =
    StringResource("string:cmp_device_management_guide_ide_step2", "cmp_device_management_guide_ide_step2", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7344, 65)))

/**
 * This is also a 65-byte span, 7410 to 7474, so it sits 66 bytes after step2.
 */
public fun __res_init_cmp_device_management_guide_ide_step3(): StringResource =
    StringResource("string:cmp_device_management_guide_ide_step3", "cmp_device_management_guide_ide_step3", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7410, 65)))

/**
 * Covers 57 bytes from 7476 up to 7532.
 */
public fun __res_init_cmp_device_management_guide_step1(): StringResource =
    StringResource("string:cmp_device_management_guide_step1", "cmp_device_management_guide_step1", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7476, 57)))

/**
 * Covers 70 bytes, 7534 through 7603. The next span begins at 7605.
 */
public fun __res_init_cmp_device_management_guide_work_step2(): StringResource =
    StringResource("string:cmp_device_management_guide_work_step2", "cmp_device_management_guide_work_step2", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7534, 70)))

/**
 * This is another 70-byte span, 7605 to 7674, so the two work-step entries match in size.
 */
public fun __res_init_cmp_device_management_guide_work_step3(): StringResource =
    StringResource("string:cmp_device_management_guide_work_step3", "cmp_device_management_guide_work_step3", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7605, 70)))

/**
 * Covers 51 bytes from 7676 through 7726.
 */
public fun __res_init_cmp_device_management_ide_title(): StringResource =
    StringResource("string:cmp_device_management_ide_title", "cmp_device_management_ide_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7676, 51)))

/**
 * Covers 49 bytes starting at 7728 and ending at 7776.
 */
public fun __res_init_cmp_device_management_offline(): StringResource =
    StringResource("string:cmp_device_management_offline", "cmp_device_management_offline", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7728, 49)))

/**
 * Covers 44 bytes, 7778 to 7821. The next offset is 7823.
 */
public fun __res_init_cmp_device_management_online(): StringResource =
    StringResource("string:cmp_device_management_online", "cmp_device_management_online", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7778, 44)))

/**
 * Covers 56 bytes from 7823 up to 7878.
 */
public fun __res_init_cmp_device_management_work_title(): StringResource =
    StringResource("string:cmp_device_management_work_title", "cmp_device_management_work_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7823, 56)))

/**
 * Covers 34 bytes, 7880 through 7913, and starts the my-space keys.
 */
public fun __res_init_cmp_my_space_cloud(): StringResource =
    StringResource("string:cmp_my_space_cloud", "cmp_my_space_cloud", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7880, 34)))

/**
 * Covers 55 bytes from 7915 to 7969. The next span begins at 7971.
 */
public fun __res_init_cmp_my_space_connect_feishu(): StringResource =
    StringResource("string:cmp_my_space_connect_feishu", "cmp_my_space_connect_feishu", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7915, 55)))

/**
 * Covers 42 bytes starting at 7971, ending at 8012.
 */
public fun __res_init_cmp_my_space_copy_link(): StringResource =
    StringResource("string:cmp_my_space_copy_link", "cmp_my_space_copy_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 7971, 42)))

/**
 * Covers 34 bytes, 8014 through 8047.
 */
public fun __res_init_cmp_my_space_empty(): StringResource =
    StringResource("string:cmp_my_space_empty", "cmp_my_space_empty", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8014, 34)))

/**
 * Covers 35 bytes from 8049 up to 8083.
 */
public fun __res_init_cmp_my_space_feishu(): StringResource =
    StringResource("string:cmp_my_space_feishu", "cmp_my_space_feishu", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8049, 35)))

/**
 * Covers 76 bytes, 8085 to 8160. The next offset is 8162.
 */
public fun __res_init_cmp_my_space_feishu_link_unavailable(): StringResource =
    StringResource("string:cmp_my_space_feishu_link_unavailable", "cmp_my_space_feishu_link_unavailable", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8085, 76)))

/**
 * Covers 69 bytes from 8162 through 8230.
 */
public fun __res_init_cmp_my_space_feishu_no_permission(): StringResource =
    StringResource("string:cmp_my_space_feishu_no_permission", "cmp_my_space_feishu_no_permission", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8162, 69)))

/**
 * Covers 42 bytes starting at 8232 and ending at 8273.
 */
public fun __res_init_cmp_my_space_grid_view(): StringResource =
    StringResource("string:cmp_my_space_grid_view", "cmp_my_space_grid_view", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8232, 42)))

/**
 * Covers 33 bytes, 8275 to 8307, one of the shortest spans in the file.
 */
public fun __res_init_cmp_my_space_lark(): StringResource =
    StringResource("string:cmp_my_space_lark", "cmp_my_space_lark", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8275, 33)))

/**
 * Covers 63 bytes from 8309 up to 8371. The next span opens at 8373.
 */
public fun __res_init_cmp_my_space_lark_auth_body(): StringResource =
    StringResource("string:cmp_my_space_lark_auth_body", "cmp_my_space_lark_auth_body", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8309, 63)))

/**
 * Covers 64 bytes, 8373 through 8436.
 */
public fun __res_init_cmp_my_space_lark_auth_title(): StringResource =
    StringResource("string:cmp_my_space_lark_auth_title", "cmp_my_space_lark_auth_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8373, 64)))

/**
 * Covers 40 bytes starting at 8438, ending at 8477.
 */
public fun __res_init_cmp_my_space_library(): StringResource =
    StringResource("string:cmp_my_space_library", "cmp_my_space_library", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8438, 40)))

/**
 * Covers 42 bytes from 8479 to 8520, the same size as the grid-view entry at 8232.
 */
public fun __res_init_cmp_my_space_list_view(): StringResource =
    StringResource("string:cmp_my_space_list_view", "cmp_my_space_list_view", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8479, 42)))

/**
 * Covers 48 bytes, 8522 through 8569.
 */
public fun __res_init_cmp_my_space_load_failed(): StringResource =
    StringResource("string:cmp_my_space_load_failed", "cmp_my_space_load_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8522, 48)))

/**
 * Covers 49 bytes from 8571 up to 8619. The next offset is 8621.
 */
public fun __res_init_cmp_my_space_open_in_task(): StringResource =
    StringResource("string:cmp_my_space_open_in_task", "cmp_my_space_open_in_task", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8571, 49)))

/**
 * At 27 bytes, from 8621 to 8647, this shares the smallest size in the file with the ok entry at
 * 13333.
 */
public fun __res_init_cmp_my_space_pc(): StringResource =
    StringResource("string:cmp_my_space_pc", "cmp_my_space_pc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8621, 27)))

/**
 * Covers 28 bytes starting at 8649, which is 8621 + 27 + 1, and ends at 8676.
 */
public fun __res_init_cmp_my_space_pin(): StringResource =
    StringResource("string:cmp_my_space_pin", "cmp_my_space_pin", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8649, 28)))

/**
 * Covers 35 bytes, 8678 to 8712.
 */
public fun __res_init_cmp_my_space_pinned(): StringResource =
    StringResource("string:cmp_my_space_pinned", "cmp_my_space_pinned", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8678, 35)))

/**
 * This is another 35-byte span, 8714 through 8748, exactly 36 bytes after the pinned entry.
 */
public fun __res_init_cmp_my_space_search(): StringResource =
    StringResource("string:cmp_my_space_search", "cmp_my_space_search", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8714, 35)))

/**
 * Covers 62 bytes from 8750 up to 8811.
 */
public fun __res_init_cmp_my_space_search_cloud_hint(): StringResource =
    StringResource("string:cmp_my_space_search_cloud_hint", "cmp_my_space_search_cloud_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8750, 62)))

/**
 * Covers 72 bytes, 8813 to 8884. The next span begins at 8886.
 */
public fun __res_init_cmp_my_space_search_empty_format(): StringResource =
    StringResource("string:cmp_my_space_search_empty_format", "cmp_my_space_search_empty_format", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8813, 72)))

/**
 * This is also a 72-byte span, 8886 through 8957, so it follows the previous one by 73 bytes.
 */
public fun __res_init_cmp_my_space_search_service_hint(): StringResource =
    StringResource("string:cmp_my_space_search_service_hint", "cmp_my_space_search_service_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8886, 72)))

/**
 * Covers 34 bytes from 8959 to 8992.
 */
public fun __res_init_cmp_my_space_share(): StringResource =
    StringResource("string:cmp_my_space_share", "cmp_my_space_share", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8959, 34)))

/**
 * Covers 49 bytes starting at 8994 and ending at 9042.
 */
public fun __res_init_cmp_my_space_share_failed(): StringResource =
    StringResource("string:cmp_my_space_share_failed", "cmp_my_space_share_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 8994, 49)))

/**
 * Covers 55 bytes, 9044 up to 9098. The next offset is 9100.
 */
public fun __res_init_cmp_my_space_start_new_chat(): StringResource =
    StringResource("string:cmp_my_space_start_new_chat", "cmp_my_space_start_new_chat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9044, 55)))

/**
 * Covers 34 bytes from 9100 through 9133.
 */
public fun __res_init_cmp_my_space_title(): StringResource =
    StringResource("string:cmp_my_space_title", "cmp_my_space_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9100, 34)))

/**
 * Covers 34 bytes, 9135 to 9168, matching the title entry right before it.
 */
public fun __res_init_cmp_my_space_unpin(): StringResource =
    StringResource("string:cmp_my_space_unpin", "cmp_my_space_unpin", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9135, 34)))

/**
 * Covers 62 bytes from 9170 up to 9231.
 */
public fun __res_init_cmp_my_space_untitled_document(): StringResource =
    StringResource("string:cmp_my_space_untitled_document", "cmp_my_space_untitled_document", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9170, 62)))

/**
 * Covers 42 bytes starting at 9233, ending at 9274. This is the last my-space key.
 */
public fun __res_init_cmp_my_space_view_mode(): StringResource =
    StringResource("string:cmp_my_space_view_mode", "cmp_my_space_view_mode", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9233, 42)))

/**
 * Covers 38 bytes, 9276 through 9313.
 */
public fun __res_init_cmp_trae_setting_bonus(): StringResource =
    StringResource("string:cmp_trae_setting_bonus", "cmp_trae_setting_bonus", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9276, 38)))

/**
 * Covers 39 bytes from 9315 to 9353. The next span opens at 9355.
 */
public fun __res_init_cmp_trae_setting_points(): StringResource =
    StringResource("string:cmp_trae_setting_points", "cmp_trae_setting_points", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9315, 39)))

/**
 * Covers 46 bytes, 9355 up to 9400.
 */
public fun __res_init_cmp_trae_setting_subscribe(): StringResource =
    StringResource("string:cmp_trae_setting_subscribe", "cmp_trae_setting_subscribe", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9355, 46)))

/**
 * Covers 38 bytes starting at 9402 and ending at 9439.
 */
public fun __res_init_cmp_trae_setting_theme(): StringResource =
    StringResource("string:cmp_trae_setting_theme", "cmp_trae_setting_theme", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9402, 38)))

/**
 * Covers 51 bytes from 9441 through 9491.
 */
public fun __res_init_cmp_trae_setting_theme_dark(): StringResource =
    StringResource("string:cmp_trae_setting_theme_dark", "cmp_trae_setting_theme_dark", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9441, 51)))

/**
 * Covers 52 bytes, 9493 to 9544. The sizes of the dark, light and system theme keys rise by one
 * each: 51, 52, 53.
 */
public fun __res_init_cmp_trae_setting_theme_light(): StringResource =
    StringResource("string:cmp_trae_setting_theme_light", "cmp_trae_setting_theme_light", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9493, 52)))

/**
 * Covers 53 bytes from 9546 up to 9598. The next offset is 9600.
 */
public fun __res_init_cmp_trae_setting_theme_system(): StringResource =
    StringResource("string:cmp_trae_setting_theme_system", "cmp_trae_setting_theme_system", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9546, 53)))

/**
 * Covers 44 bytes, 9600 through 9643.
 */
public fun __res_init_cmp_trae_setting_upgrade(): StringResource =
    StringResource("string:cmp_trae_setting_upgrade", "cmp_trae_setting_upgrade", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9600, 44)))

/**
 * Covers 38 bytes starting at 9645, ending at 9682.
 */
public fun __res_init_cmp_trae_setting_usage(): StringResource =
    StringResource("string:cmp_trae_setting_usage", "cmp_trae_setting_usage", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9645, 38)))

/**
 * Covers 52 bytes from 9684 to 9735.
 */
public fun __res_init_cmp_trae_setting_usage_price(): StringResource =
    StringResource("string:cmp_trae_setting_usage_price", "cmp_trae_setting_usage_price", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9684, 52)))

/**
 * Covers 60 bytes, 9737 up to 9796, and starts the solo-prefixed keys.
 */
public fun __res_init_solo_context_menu_delete(): StringResource =
    StringResource("string:solo_context_menu_delete", "solo_context_menu_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9737, 60)))

/**
 * This is also a 60-byte span, 9798 through 9857.
 */
public fun __res_init_solo_context_menu_rename(): StringResource =
    StringResource("string:solo_context_menu_rename", "solo_context_menu_rename", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9798, 60)))

/**
 * Covers 81 bytes from 9859 to 9939.
 */
public fun __res_init_solo_device_delete_dialog_message(): StringResource =
    StringResource("string:solo_device_delete_dialog_message", "solo_device_delete_dialog_message", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9859, 81)))

/**
 * Covers 75 bytes starting at 9941 and ending at 10015.
 */
public fun __res_init_solo_device_delete_dialog_title(): StringResource =
    StringResource("string:solo_device_delete_dialog_title", "solo_device_delete_dialog_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 9941, 75)))

/**
 * This is another 75-byte span, 10017 to 10091, so its offset is 76 above the delete-title entry.
 */
public fun __res_init_solo_device_dialog_rename_title(): StringResource =
    StringResource("string:solo_device_dialog_rename_title", "solo_device_dialog_rename_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10017, 75)))

/**
 * Covers 54 bytes from 10093 up to 10146.
 */
public fun __res_init_solo_dialog_btn_cancel(): StringResource =
    StringResource("string:solo_dialog_btn_cancel", "solo_dialog_btn_cancel", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10093, 54)))

/**
 * Covers 55 bytes, 10148 through 10202.
 */
public fun __res_init_solo_dialog_btn_confirm(): StringResource =
    StringResource("string:solo_dialog_btn_confirm", "solo_dialog_btn_confirm", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10148, 55)))

/**
 * Covers 54 bytes starting at 10204, ending at 10257.
 */
public fun __res_init_solo_dialog_btn_delete(): StringResource =
    StringResource("string:solo_dialog_btn_delete", "solo_dialog_btn_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10204, 54)))

/**
 * Covers 53 bytes from 10259 to 10311.
 */
public fun __res_init_solo_toast_pin_failed(): StringResource =
    StringResource("string:solo_toast_pin_failed", "solo_toast_pin_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10259, 53)))

/**
 * Covers 54 bytes, 10313 up to 10366. The next offset is 10368.
 */
public fun __res_init_solo_toast_pin_success(): StringResource =
    StringResource("string:solo_toast_pin_success", "solo_toast_pin_success", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10313, 54)))

/**
 * Covers 55 bytes from 10368 through 10422.
 */
public fun __res_init_solo_toast_unpin_failed(): StringResource =
    StringResource("string:solo_toast_unpin_failed", "solo_toast_unpin_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10368, 55)))

/**
 * Covers 60 bytes starting at 10424 and ending at 10483.
 */
public fun __res_init_solo_toast_unpin_success(): StringResource =
    StringResource("string:solo_toast_unpin_success", "solo_toast_unpin_success", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10424, 60)))

/**
 * Covers 75 bytes, 10485 to 10559.
 */
public fun __res_init_trae_device_target_select_title(): StringResource =
    StringResource("string:trae_device_target_select_title", "trae_device_target_select_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10485, 75)))

/**
 * Covers 56 bytes from 10561 up to 10616, and starts the feedback keys.
 */
public fun __res_init_trae_feedback_add_attachment(): StringResource =
    StringResource("string:trae_feedback_add_attachment", "trae_feedback_add_attachment", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10561, 56)))

/**
 * Covers 69 bytes, 10618 through 10686.
 */
public fun __res_init_trae_feedback_contact_description(): StringResource =
    StringResource("string:trae_feedback_contact_description", "trae_feedback_contact_description", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10618, 69)))

/**
 * Covers 50 bytes starting at 10688, ending at 10737.
 */
public fun __res_init_trae_feedback_contact_hint(): StringResource =
    StringResource("string:trae_feedback_contact_hint", "trae_feedback_contact_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10688, 50)))

/**
 * Covers 55 bytes from 10739 to 10793.
 */
public fun __res_init_trae_feedback_contact_title(): StringResource =
    StringResource("string:trae_feedback_contact_title", "trae_feedback_contact_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10739, 55)))

/**
 * Covers 49 bytes, 10795 up to 10843.
 */
public fun __res_init_trae_feedback_description(): StringResource =
    StringResource("string:trae_feedback_description", "trae_feedback_description", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10795, 49)))

/**
 * Covers 62 bytes from 10845 through 10906.
 */
public fun __res_init_trae_feedback_description_hint(): StringResource =
    StringResource("string:trae_feedback_description_hint", "trae_feedback_description_hint", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10845, 62)))

/**
 * Covers 36 bytes starting at 10908 and ending at 10943.
 */
public fun __res_init_trae_feedback_submit(): StringResource =
    StringResource("string:trae_feedback_submit", "trae_feedback_submit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10908, 36)))

/**
 * Covers 56 bytes, 10945 to 11000. The next offset is 11002.
 */
public fun __res_init_trae_feedback_submit_failure(): StringResource =
    StringResource("string:trae_feedback_submit_failure", "trae_feedback_submit_failure", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 10945, 56)))

/**
 * This is another 56-byte span, 11002 through 11057, so it follows the failure entry by 57 bytes.
 */
public fun __res_init_trae_feedback_submit_success(): StringResource =
    StringResource("string:trae_feedback_submit_success", "trae_feedback_submit_success", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11002, 56)))

/**
 * Covers 34 bytes from 11059 up to 11092.
 */
public fun __res_init_trae_feedback_type(): StringResource =
    StringResource("string:trae_feedback_type", "trae_feedback_type", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11059, 34)))

/**
 * Covers 50 bytes, 11094 to 11143.
 */
public fun __res_init_trae_feedback_type_account(): StringResource =
    StringResource("string:trae_feedback_type_account", "trae_feedback_type_account", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11094, 50)))

/**
 * Covers 42 bytes starting at 11145, ending at 11186.
 */
public fun __res_init_trae_feedback_type_bug(): StringResource =
    StringResource("string:trae_feedback_type_bug", "trae_feedback_type_bug", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11145, 42)))

/**
 * Covers 48 bytes from 11188 through 11235.
 */
public fun __res_init_trae_feedback_type_crash(): StringResource =
    StringResource("string:trae_feedback_type_crash", "trae_feedback_type_crash", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11188, 48)))

/**
 * This is also a 48-byte span, 11237 to 11284.
 */
public fun __res_init_trae_feedback_type_other(): StringResource =
    StringResource("string:trae_feedback_type_other", "trae_feedback_type_other", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11237, 48)))

/**
 * Covers 57 bytes, 11286 up to 11342. This closes the feedback keys.
 */
public fun __res_init_trae_feedback_type_suggestion(): StringResource =
    StringResource("string:trae_feedback_type_suggestion", "trae_feedback_type_suggestion", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11286, 57)))

/**
 * Covers 34 bytes from 11344 through 11377.
 */
public fun __res_init_trae_setting_about(): StringResource =
    StringResource("string:trae_setting_about", "trae_setting_about", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11344, 34)))

/**
 * Covers 56 bytes starting at 11379 and ending at 11434.
 */
public fun __res_init_trae_setting_about_community(): StringResource =
    StringResource("string:trae_setting_about_community", "trae_setting_about_community", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11379, 56)))

/**
 * Covers 54 bytes, 11436 to 11489.
 */
public fun __res_init_trae_setting_about_contact(): StringResource =
    StringResource("string:trae_setting_about_contact", "trae_setting_about_contact", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11436, 54)))

/**
 * Covers 47 bytes from 11491 up to 11537.
 */
public fun __res_init_trae_setting_about_help(): StringResource =
    StringResource("string:trae_setting_about_help", "trae_setting_about_help", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11491, 47)))

/**
 * Covers 61 bytes, 11539 through 11599.
 */
public fun __res_init_trae_setting_about_icp_filing(): StringResource =
    StringResource("string:trae_setting_about_icp_filing", "trae_setting_about_icp_filing", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11539, 61)))

/**
 * This is another 61-byte span, 11601 to 11661.
 */
public fun __res_init_trae_setting_about_opensource(): StringResource =
    StringResource("string:trae_setting_about_opensource", "trae_setting_about_opensource", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11601, 61)))

/**
 * Covers 75 bytes starting at 11663, ending at 11737.
 */
public fun __res_init_trae_setting_about_permission_usage(): StringResource =
    StringResource("string:trae_setting_about_permission_usage", "trae_setting_about_permission_usage", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11663, 75)))

/**
 * Covers 54 bytes from 11739 through 11792.
 */
public fun __res_init_trae_setting_about_privacy(): StringResource =
    StringResource("string:trae_setting_about_privacy", "trae_setting_about_privacy", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11739, 54)))

/**
 * Covers 48 bytes, 11794 up to 11841.
 */
public fun __res_init_trae_setting_about_terms(): StringResource =
    StringResource("string:trae_setting_about_terms", "trae_setting_about_terms", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11794, 48)))

/**
 * Covers 54 bytes from 11843 to 11896. The next offset is 11898.
 */
public fun __res_init_trae_setting_about_version(): StringResource =
    StringResource("string:trae_setting_about_version", "trae_setting_about_version", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11843, 54)))

/**
 * Covers 40 bytes, 11898 through 11937.
 */
public fun __res_init_trae_setting_account(): StringResource =
    StringResource("string:trae_setting_account", "trae_setting_account", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11898, 40)))

/**
 * Covers 55 bytes starting at 11939 and ending at 11993.
 */
public fun __res_init_trae_setting_add_device_btn(): StringResource =
    StringResource("string:trae_setting_add_device_btn", "trae_setting_add_device_btn", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11939, 55)))

/**
 * Covers 68 bytes from 11995 to 12062.
 */
public fun __res_init_trae_setting_add_device_subtitle(): StringResource =
    StringResource("string:trae_setting_add_device_subtitle", "trae_setting_add_device_subtitle", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 11995, 68)))

/**
 * Covers 61 bytes, 12064 up to 12124.
 */
public fun __res_init_trae_setting_add_device_title(): StringResource =
    StringResource("string:trae_setting_add_device_title", "trae_setting_add_device_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12064, 61)))

/**
 * This is also a 61-byte span, 12126 through 12186.
 */
public fun __res_init_trae_setting_business_license(): StringResource =
    StringResource("string:trae_setting_business_license", "trae_setting_business_license", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12126, 61)))

/**
 * Covers 56 bytes from 12188 to 12243.
 */
public fun __res_init_trae_setting_bytecloud_badge(): StringResource =
    StringResource("string:trae_setting_bytecloud_badge", "trae_setting_bytecloud_badge", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12188, 56)))

/**
 * Covers 35 bytes starting at 12245, ending at 12279.
 */
public fun __res_init_trae_setting_cancel(): StringResource =
    StringResource("string:trae_setting_cancel", "trae_setting_cancel", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12245, 35)))

/**
 * Covers 47 bytes, 12281 through 12327.
 */
public fun __res_init_trae_setting_connectors(): StringResource =
    StringResource("string:trae_setting_connectors", "trae_setting_connectors", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12281, 47)))

/**
 * Covers 34 bytes from 12329 up to 12362.
 */
public fun __res_init_trae_setting_debug(): StringResource =
    StringResource("string:trae_setting_debug", "trae_setting_debug", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12329, 34)))

/**
 * Covers 70 bytes, 12364 to 12433.
 */
public fun __res_init_trae_setting_debug_ppe_env_not_set(): StringResource =
    StringResource("string:trae_setting_debug_ppe_env_not_set", "trae_setting_debug_ppe_env_not_set", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12364, 70)))

/**
 * Covers 69 bytes starting at 12435 and ending at 12503.
 */
public fun __res_init_trae_setting_device_empty_tab_ide(): StringResource =
    StringResource("string:trae_setting_device_empty_tab_ide", "trae_setting_device_empty_tab_ide", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12435, 69)))

/**
 * Covers 70 bytes from 12505 through 12574, one byte longer than the matching ide entry above it.
 */
public fun __res_init_trae_setting_device_empty_tab_work(): StringResource =
    StringResource("string:trae_setting_device_empty_tab_work", "trae_setting_device_empty_tab_work", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12505, 70)))

/**
 * Covers 62 bytes, 12576 up to 12637.
 */
public fun __res_init_trae_setting_device_management(): StringResource =
    StringResource("string:trae_setting_device_management", "trae_setting_device_management", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12576, 62)))

/**
 * Covers 54 bytes from 12639 to 12692.
 */
public fun __res_init_trae_setting_device_online(): StringResource =
    StringResource("string:trae_setting_device_online", "trae_setting_device_online", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12639, 54)))

/**
 * Covers 49 bytes starting at 12694, ending at 12742.
 */
public fun __res_init_trae_setting_edit_profile(): StringResource =
    StringResource("string:trae_setting_edit_profile", "trae_setting_edit_profile", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12694, 49)))

/**
 * Covers 41 bytes, 12744 through 12784.
 */
public fun __res_init_trae_setting_feedback(): StringResource =
    StringResource("string:trae_setting_feedback", "trae_setting_feedback", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12744, 41)))

/**
 * Covers 47 bytes from 12786 up to 12832.
 */
public fun __res_init_trae_setting_icp_filing(): StringResource =
    StringResource("string:trae_setting_icp_filing", "trae_setting_icp_filing", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12786, 47)))

/**
 * Covers 49 bytes, 12834 to 12882.
 */
public fun __res_init_trae_setting_lang_chinese(): StringResource =
    StringResource("string:trae_setting_lang_chinese", "trae_setting_lang_chinese", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12834, 49)))

/**
 * This is also a 49-byte span, 12884 through 12932, so the chinese and english language keys have
 * the same size.
 */
public fun __res_init_trae_setting_lang_english(): StringResource =
    StringResource("string:trae_setting_lang_english", "trae_setting_lang_english", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12884, 49)))

/**
 * Covers 54 bytes from 12934 to 12987.
 */
public fun __res_init_trae_setting_lang_japanese(): StringResource =
    StringResource("string:trae_setting_lang_japanese", "trae_setting_lang_japanese", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12934, 54)))

/**
 * Covers 41 bytes starting at 12989 and ending at 13029.
 */
public fun __res_init_trae_setting_language(): StringResource =
    StringResource("string:trae_setting_language", "trae_setting_language", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 12989, 41)))

/**
 * Covers 35 bytes, 13031 up to 13065.
 */
public fun __res_init_trae_setting_logout(): StringResource =
    StringResource("string:trae_setting_logout", "trae_setting_logout", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13031, 35)))

/**
 * Covers 75 bytes from 13067 through 13141.
 */
public fun __res_init_trae_setting_logout_confirm_message(): StringResource =
    StringResource("string:trae_setting_logout_confirm_message", "trae_setting_logout_confirm_message", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13067, 75)))

/**
 * Covers 41 bytes, 13143 to 13183.
 */
public fun __res_init_trae_setting_messages(): StringResource =
    StringResource("string:trae_setting_messages", "trae_setting_messages", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13143, 41)))

/**
 * Covers 49 bytes starting at 13185, ending at 13233.
 */
public fun __res_init_trae_setting_model_filing(): StringResource =
    StringResource("string:trae_setting_model_filing", "trae_setting_model_filing", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13185, 49)))

/**
 * Covers 47 bytes from 13235 through 13281.
 */
public fun __res_init_trae_setting_model_name(): StringResource =
    StringResource("string:trae_setting_model_name", "trae_setting_model_name", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13235, 47)))

/**
 * Covers 49 bytes, 13283 up to 13331.
 */
public fun __res_init_trae_setting_notification(): StringResource =
    StringResource("string:trae_setting_notification", "trae_setting_notification", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13283, 49)))

/**
 * Takes only 27 bytes, 13333 to 13359, the smallest size together with the pc entry at 8621.
 */
public fun __res_init_trae_setting_ok(): StringResource =
    StringResource("string:trae_setting_ok", "trae_setting_ok", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13333, 27)))

/**
 * Covers 63 bytes from 13361 through 13423.
 */
public fun __res_init_trae_setting_personal_info_list(): StringResource =
    StringResource("string:trae_setting_personal_info_list", "trae_setting_personal_info_list", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13361, 63)))

/**
 * This is another 63-byte span, 13425 to 13487.
 */
public fun __res_init_trae_setting_privacy_permission(): StringResource =
    StringResource("string:trae_setting_privacy_permission", "trae_setting_privacy_permission", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13425, 63)))

/**
 * Covers 69 bytes starting at 13489, ending at 13557.
 */
public fun __res_init_trae_setting_saas_education_badge(): StringResource =
    StringResource("string:trae_setting_saas_education_badge", "trae_setting_saas_education_badge", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13489, 69)))

/**
 * Covers 77 bytes, 13559 up to 13635.
 */
public fun __res_init_trae_setting_saas_team_flagship_badge(): StringResource =
    StringResource("string:trae_setting_saas_team_flagship_badge", "trae_setting_saas_team_flagship_badge", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13559, 77)))

/**
 * Covers 70 bytes from 13637 to 13706.
 */
public fun __res_init_trae_setting_saas_team_group_badge(): StringResource =
    StringResource("string:trae_setting_saas_team_group_badge", "trae_setting_saas_team_group_badge", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13637, 70)))

/**
 * Covers 47 bytes, 13708 through 13754.
 */
public fun __res_init_trae_setting_share_list(): StringResource =
    StringResource("string:trae_setting_share_list", "trae_setting_share_list", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13708, 47)))

/**
 * Covers 34 bytes starting at 13756 and ending at 13789.
 */
public fun __res_init_trae_setting_title(): StringResource =
    StringResource("string:trae_setting_title", "trae_setting_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13756, 34)))

/**
 * Covers 35 bytes from 13791 up to 13825. The next offset is 13827.
 */
public fun __res_init_trae_setting_update(): StringResource =
    StringResource("string:trae_setting_update", "trae_setting_update", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13791, 35)))

/**
 * This is the last span in the list: offset 13827 plus 47 bytes ends at byte 13873, so reading it
 * needs a file at least 13874 bytes long.
 */
public fun __res_init_trae_setting_url_copied(): StringResource =
    StringResource("string:trae_setting_url_copied", "trae_setting_url_copied", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/values/strings.commonMain.cvr", 13827, 47)))
