/*
 * Defines one factory per drawable, each building a DrawableResource whose id is "drawable:" plus
 * the file name and whose single ResourceItem points at that XML in this package's
 * composeResources drawable folder. The qualifier set is always empty, so one file serves every
 * configuration. Offset and size are -1, which tells the resource loader to read the whole file
 * instead of a slice of a packed file. Every call returns a new object; nothing here caches it.
 */
package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Chevron-down drawable; the id suffix, function suffix and file name are all the same string.
 */
public fun __res_init_trae_cmp_automation_chin_chevron_down(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_chin_chevron_down", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_chin_chevron_down.xml", -1, -1)))

/**
 * Repository branch icon; the -1 offset and size make the loader read the whole XML.
 */
public fun __res_init_trae_cmp_automation_repository_branch(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_repository_branch", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_repository_branch.xml", -1, -1)))

/**
 * The repository_github icon, read as a whole file with no qualifier variants.
 */
public fun __res_init_trae_cmp_automation_repository_github(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_repository_github", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_repository_github.xml", -1, -1)))

/**
 * Doc tag icon; one configuration-free entry, so no dark or density alternative can be picked.
 */
public fun __res_init_trae_cmp_automation_tag_doc(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_tag_doc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_tag_doc.xml", -1, -1)))

/**
 * Plugin tag icon, returned as a fresh DrawableResource on every call.
 */
public fun __res_init_trae_cmp_automation_tag_plugin(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_tag_plugin", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_tag_plugin.xml", -1, -1)))

/**
 * Skill tag icon; its path differs from the plugin one only in the last segment.
 */
public fun __res_init_trae_cmp_automation_tag_skill(): DrawableResource =
    DrawableResource("drawable:trae_cmp_automation_tag_skill", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_automation_tag_skill.xml", -1, -1)))

/**
 * Checkmark drawable, resolved from the same drawable folder as all the others here.
 */
public fun __res_init_trae_cmp_checkmark(): DrawableResource =
    DrawableResource("drawable:trae_cmp_checkmark", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_checkmark.xml", -1, -1)))

/**
 * Attachment close icon; the key keeps the "drawable:" prefix that marks the resource type.
 */
public fun __res_init_trae_cmp_ic_attachment_close(): DrawableResource =
    DrawableResource("drawable:trae_cmp_ic_attachment_close", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_ic_attachment_close.xml", -1, -1)))

/**
 * Attachment loading icon, a single unqualified XML read in full.
 */
public fun __res_init_trae_cmp_ic_attachment_loading(): DrawableResource =
    DrawableResource("drawable:trae_cmp_ic_attachment_loading", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_ic_attachment_loading.xml", -1, -1)))

/**
 * Attachment retry icon; renaming its file means changing both the id and the path here.
 */
public fun __res_init_trae_cmp_ic_attachment_retry(): DrawableResource =
    DrawableResource("drawable:trae_cmp_ic_attachment_retry", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_ic_attachment_retry.xml", -1, -1)))

/**
 * Attachment warning icon, with no locale or theme qualifiers.
 */
public fun __res_init_trae_cmp_ic_attachment_warning(): DrawableResource =
    DrawableResource("drawable:trae_cmp_ic_attachment_warning", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_ic_attachment_warning.xml", -1, -1)))

/**
 * The lark_contact_group_fallback icon, a whole-file entry with empty qualifiers.
 */
public fun __res_init_trae_cmp_lark_contact_group_fallback(): DrawableResource =
    DrawableResource("drawable:trae_cmp_lark_contact_group_fallback", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_lark_contact_group_fallback.xml", -1, -1)))

/**
 * The lark_contact_person_fallback icon, built the same way as the group one.
 */
public fun __res_init_trae_cmp_lark_contact_person_fallback(): DrawableResource =
    DrawableResource("drawable:trae_cmp_lark_contact_person_fallback", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_lark_contact_person_fallback.xml", -1, -1)))

/**
 * Automation add icon; an empty qualifier set means one file for light and dark alike.
 */
public fun __res_init_trae_cmp_native_automation_add(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_add", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_add.xml", -1, -1)))

/**
 * Automation cloud icon, read in full from its own XML.
 */
public fun __res_init_trae_cmp_native_automation_cloud(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_cloud", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_cloud.xml", -1, -1)))

/**
 * Create-chat icon of the automation set; id and path must name the same file.
 */
public fun __res_init_trae_cmp_native_automation_create_chat(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_create_chat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_create_chat.xml", -1, -1)))

/**
 * Create-manual icon, sharing the native_automation_create prefix with chat and template.
 */
public fun __res_init_trae_cmp_native_automation_create_manual(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_create_manual", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_create_manual.xml", -1, -1)))

/**
 * Create-template icon, the third of the create variants.
 */
public fun __res_init_trae_cmp_native_automation_create_template(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_create_template", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_create_template.xml", -1, -1)))

/**
 * Automation delete icon; one ResourceItem, no alternatives.
 */
public fun __res_init_trae_cmp_native_automation_delete(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_delete.xml", -1, -1)))

/**
 * Automation edit icon, read as a whole file.
 */
public fun __res_init_trae_cmp_native_automation_edit(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_edit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_edit.xml", -1, -1)))

/**
 * Automation run icon, last of the native_automation group.
 */
public fun __res_init_trae_cmp_native_automation_run(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_automation_run", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_automation_run.xml", -1, -1)))

/**
 * Native back icon; the same single-file layout as every entry above.
 */
public fun __res_init_trae_cmp_native_back(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_back", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_back.xml", -1, -1)))

/**
 * Native close icon, a separate file from the attachment close icon.
 */
public fun __res_init_trae_cmp_native_close(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_close", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_close.xml", -1, -1)))

/**
 * Download icon; offset and size -1 again mean the full file.
 */
public fun __res_init_trae_cmp_native_download(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_download", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_download.xml", -1, -1)))

/**
 * Grid view icon, paired with the list view icon that follows.
 */
public fun __res_init_trae_cmp_native_grid_view(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_grid_view", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_grid_view.xml", -1, -1)))

/**
 * List view icon, the counterpart of the grid view icon.
 */
public fun __res_init_trae_cmp_native_list_view(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_list_view", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_list_view.xml", -1, -1)))

/**
 * Reload icon with an empty qualifier set.
 */
public fun __res_init_trae_cmp_native_reload(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_reload", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_reload.xml", -1, -1)))

/**
 * Search icon, one unqualified XML.
 */
public fun __res_init_trae_cmp_native_search(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_search", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_search.xml", -1, -1)))

/**
 * Share icon; its key and path both end in native_share.
 */
public fun __res_init_trae_cmp_native_share(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_share", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_share.xml", -1, -1)))

/**
 * View mode icon, read in full.
 */
public fun __res_init_trae_cmp_native_view_mode(): DrawableResource =
    DrawableResource("drawable:trae_cmp_native_view_mode", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_cmp_native_view_mode.xml", -1, -1)))

/**
 * Video play icon; the only entry whose name starts with trae_common rather than trae_cmp.
 */
public fun __res_init_trae_common_video_play(): DrawableResource =
    DrawableResource("drawable:trae_common_video_play", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.ui.generated.resources/drawable/trae_common_video_play.xml", -1, -1)))
