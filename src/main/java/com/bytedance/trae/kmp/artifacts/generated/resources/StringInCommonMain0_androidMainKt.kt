/*
 * Builds the StringResource descriptor for each string key, with one function per key named
 * __res_init_ plus the key. Each function returns a new StringResource whose id is "string:" plus
 * the key, whose key is the bare name, and whose single ResourceItem points into one shared
 * strings.commonMain.cvr file under composeResources. A ResourceItem holds a qualifier set, a
 * path, and a byte offset and length within that file, so resolving a string reads only its own
 * slice. The functions hold no state, and each call allocates a fresh descriptor. Offsets rise in
 * key order, and each range starts one byte after the one before it.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * The first entry starts at byte 0 and spans 67 bytes, covering bytes 0 to 66. Its empty qualifier
 * set places no locale, theme or density condition on it, so it is the only variant and is used in
 * every environment.
 */
public fun __res_init_trae_artifact_image_load_failed(): StringResource =
    StringResource("string:trae_artifact_image_load_failed", "trae_artifact_image_load_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 0, 67)))

/**
 * Starts at 68, one byte past the end of the previous range (0 + 67 = 67). Every later offset
 * follows the same rule of previous offset plus previous length plus one, so changing one entry's
 * length shifts every offset after it.
 */
public fun __res_init_trae_artifact_preview_load_failed(): StringResource =
    StringResource("string:trae_artifact_preview_load_failed", "trae_artifact_preview_load_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 68, 73)))

/**
 * The id repeats the key with a "string:" prefix, and both must match the function's suffix and
 * the Res.string property of the same name.
 */
public fun __res_init_trae_artifact_preview_reload(): StringResource =
    StringResource("string:trae_artifact_preview_reload", "trae_artifact_preview_reload", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 142, 44)))

/**
 * Trace: 142 + 44 = 186, and one more gives 187, matching this offset.
 */
public fun __res_init_trae_html_artifact_copy_link(): StringResource =
    StringResource("string:trae_html_artifact_copy_link", "trae_html_artifact_copy_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 187, 48)))

public fun __res_init_trae_html_artifact_device_offline(): StringResource =
    StringResource("string:trae_html_artifact_device_offline", "trae_html_artifact_device_offline", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 236, 69)))

public fun __res_init_trae_html_artifact_download_text(): StringResource =
    StringResource("string:trae_html_artifact_download_text", "trae_html_artifact_download_text", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 306, 52)))

public fun __res_init_trae_html_artifact_generate_link(): StringResource =
    StringResource("string:trae_html_artifact_generate_link", "trae_html_artifact_generate_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 359, 60)))

public fun __res_init_trae_html_artifact_generating_link(): StringResource =
    StringResource("string:trae_html_artifact_generating_link", "trae_html_artifact_generating_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 420, 66)))

/**
 * At 83 bytes this is one of the longer entries; 487 + 83 = 570, so the next range begins at 571
 * and the two do not overlap.
 */
public fun __res_init_trae_html_artifact_link_generate_failed(): StringResource =
    StringResource("string:trae_html_artifact_link_generate_failed", "trae_html_artifact_link_generate_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 487, 83)))

public fun __res_init_trae_html_artifact_preview_loading(): StringResource =
    StringResource("string:trae_html_artifact_preview_loading", "trae_html_artifact_preview_loading", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 571, 66)))

public fun __res_init_trae_html_artifact_restart_service(): StringResource =
    StringResource("string:trae_html_artifact_restart_service", "trae_html_artifact_restart_service", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 638, 62)))

public fun __res_init_trae_html_artifact_service_not_running(): StringResource =
    StringResource("string:trae_html_artifact_service_not_running", "trae_html_artifact_service_not_running", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 701, 82)))

public fun __res_init_trae_html_artifact_service_stopped(): StringResource =
    StringResource("string:trae_html_artifact_service_stopped", "trae_html_artifact_service_stopped", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 784, 74)))

public fun __res_init_trae_html_artifact_share_copied(): StringResource =
    StringResource("string:trae_html_artifact_share_copied", "trae_html_artifact_share_copied", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 859, 55)))

/**
 * 94 bytes is the largest length in the table; 915 + 94 + 1 = 1010 gives the start of the _shared
 * entry that follows.
 */
public fun __res_init_trae_html_artifact_share_link_desc(): StringResource =
    StringResource("string:trae_html_artifact_share_link_desc", "trae_html_artifact_share_link_desc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 915, 94)))

/**
 * This entry has its own key and its own byte range, separate from the one above, so the two texts
 * are resolved on their own even though their ids share a prefix.
 */
public fun __res_init_trae_html_artifact_share_link_desc_shared(): StringResource =
    StringResource("string:trae_html_artifact_share_link_desc_shared", "trae_html_artifact_share_link_desc_shared", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1010, 85)))

public fun __res_init_trae_html_artifact_share_link_title(): StringResource =
    StringResource("string:trae_html_artifact_share_link_title", "trae_html_artifact_share_link_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1096, 63)))

public fun __res_init_trae_html_artifact_share_text(): StringResource =
    StringResource("string:trae_html_artifact_share_text", "trae_html_artifact_share_text", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1160, 45)))

public fun __res_init_trae_html_artifact_stop_sharing(): StringResource =
    StringResource("string:trae_html_artifact_stop_sharing", "trae_html_artifact_stop_sharing", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1206, 55)))

public fun __res_init_trae_html_artifact_stop_sharing_failed(): StringResource =
    StringResource("string:trae_html_artifact_stop_sharing_failed", "trae_html_artifact_stop_sharing_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1262, 78)))

/**
 * Keys run in alphabetical order and offsets rise in the same order, so inserting a key in the
 * middle means renumbering the offset of every entry after it.
 */
public fun __res_init_trae_html_preview_document_title(): StringResource =
    StringResource("string:trae_html_preview_document_title", "trae_html_preview_document_title", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1341, 52)))

public fun __res_init_trae_html_preview_open_in_browser(): StringResource =
    StringResource("string:trae_html_preview_open_in_browser", "trae_html_preview_open_in_browser", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1394, 61)))

/**
 * Trace: the previous range ends at 1394 + 61 = 1455, so this one starts at 1456 and runs to byte
 * 1515.
 */
public fun __res_init_trae_image_preview_error(): StringResource =
    StringResource("string:trae_image_preview_error", "trae_image_preview_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1456, 60)))

public fun __res_init_trae_image_preview_generated_by_ai(): StringResource =
    StringResource("string:trae_image_preview_generated_by_ai", "trae_image_preview_generated_by_ai", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1517, 62)))

public fun __res_init_trae_image_preview_loading(): StringResource =
    StringResource("string:trae_image_preview_loading", "trae_image_preview_loading", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1580, 50)))

public fun __res_init_trae_image_preview_save_failed(): StringResource =
    StringResource("string:trae_image_preview_save_failed", "trae_image_preview_save_failed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1631, 54)))

public fun __res_init_trae_image_preview_save_success(): StringResource =
    StringResource("string:trae_image_preview_save_success", "trae_image_preview_save_success", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1686, 63)))

/**
 * All entries use the same path and an empty qualifier set, so the file holds one set of texts and
 * has no per-locale copies here.
 */
public fun __res_init_trae_video_artifact_preview_error(): StringResource =
    StringResource("string:trae_video_artifact_preview_error", "trae_video_artifact_preview_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1750, 69)))

public fun __res_init_trae_video_artifact_preview_loading(): StringResource =
    StringResource("string:trae_video_artifact_preview_loading", "trae_video_artifact_preview_loading", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1820, 59)))

public fun __res_init_trae_video_artifact_preview_playing(): StringResource =
    StringResource("string:trae_video_artifact_preview_playing", "trae_video_artifact_preview_playing", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1880, 55)))

/**
 * Last entry: 1936 + 49 = 1985, the furthest byte any descriptor here reads, so the referenced
 * file has to be at least that long for this slice to stay in bounds.
 */
public fun __res_init_trae_video_artifact_preview_speed(): StringResource =
    StringResource("string:trae_video_artifact_preview_speed", "trae_video_artifact_preview_speed", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/values/strings.commonMain.cvr", 1936, 49)))
