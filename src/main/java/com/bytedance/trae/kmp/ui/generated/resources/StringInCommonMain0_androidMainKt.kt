/*
 * Builds each StringResource from the key "string:" plus the name, the bare name, and one
 * ResourceItem in a single packed strings file, where the two numbers are a byte offset and
 * length. Entries lie one after another, each starting one byte past the end of the previous
 * entry.
 */
package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Bytes 0 to 60 of the packed file, 61 bytes in all.
 */
public fun __res_init_trae_attachment_error(): StringResource =
    StringResource("string:trae_attachment_error", "trae_attachment_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 0, 61)))

/**
 * Starts at 62: the previous entry ends at byte 60 (0 + 61 - 1), and one byte is skipped.
 */
public fun __res_init_trae_attachment_failed(): StringResource =
    StringResource("string:trae_attachment_failed", "trae_attachment_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 62, 50)))

/**
 * Same rule: 62 + 50 = 112, plus one gives 113.
 */
public fun __res_init_trae_attachment_remove_accessibility(): StringResource =
    StringResource("string:trae_attachment_remove_accessibility", "trae_attachment_remove_accessibility", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 113, 60)))

public fun __res_init_trae_attachment_retry_accessibility(): StringResource =
    StringResource("string:trae_attachment_retry_accessibility", "trae_attachment_retry_accessibility", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 174, 59)))

public fun __res_init_trae_common_link_copied(): StringResource =
    StringResource("string:trae_common_link_copied", "trae_common_link_copied", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 234, 47)))

/**
 * Last entry, bytes 282 to 324; a new string goes after it, and every offset must stay exact.
 */
public fun __res_init_trae_common_loading(): StringResource =
    StringResource("string:trae_common_loading", "trae_common_loading", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/values/strings.commonMain.cvr", 282, 43)))
