/*
 * Builds Compose resources handles for this module's common drawables. Each function returns a new
 * DrawableResource whose id is "drawable:" plus the file name. Its single ResourceItem has no
 * qualifiers, so one file serves every locale, theme and density, and it points at the XML of that
 * name in this package's composeResources drawable folder. Offset and size are both -1, which the
 * library reads as the whole file rather than a slice. The functions hold no state and can be
 * called in any order, but each id and path must match its file.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Hero image for the IDE device guide; the id and the file both use cmp_device_guide_ide_hero.
 */
public fun __res_init_cmp_device_guide_ide_hero(): DrawableResource =
    DrawableResource("drawable:cmp_device_guide_ide_hero", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_device_guide_ide_hero.xml", -1, -1)))

/**
 * Work counterpart of the IDE hero above, with the same shape and the name
 * cmp_device_guide_work_hero.
 */
public fun __res_init_cmp_device_guide_work_hero(): DrawableResource =
    DrawableResource("drawable:cmp_device_guide_work_hero", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_device_guide_work_hero.xml", -1, -1)))

/**
 * Device action icon for delete, with id drawable:cmp_ic_device_action_delete and a file of the
 * same name.
 */
public fun __res_init_cmp_ic_device_action_delete(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_action_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_action_delete.xml", -1, -1)))

/**
 * Device action icon for rename, paired with the delete icon above.
 */
public fun __res_init_cmp_ic_device_action_rename(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_action_rename", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_action_rename.xml", -1, -1)))

/**
 * Device add icon; every call builds a fresh DrawableResource object.
 */
public fun __res_init_cmp_ic_device_add(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_add", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_add.xml", -1, -1)))

/**
 * Device copy icon, read in full from cmp_ic_device_copy.xml.
 */
public fun __res_init_cmp_ic_device_copy(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_copy", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_copy.xml", -1, -1)))

/**
 * Menu rename icon, a separate file from the action rename icon cmp_ic_device_action_rename.
 */
public fun __res_init_cmp_ic_device_menu_rename(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_menu_rename", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_menu_rename.xml", -1, -1)))

/**
 * Device pc icon; the offline icon below has its own id and file.
 */
public fun __res_init_cmp_ic_device_pc(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_pc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_pc.xml", -1, -1)))

/**
 * Offline variant of the device pc icon, with its own id and file.
 */
public fun __res_init_cmp_ic_device_pc_offline(): DrawableResource =
    DrawableResource("drawable:cmp_ic_device_pc_offline", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_device_pc_offline.xml", -1, -1)))

/**
 * Feedback camera-with-plus icon, with no qualifier variants.
 */
public fun __res_init_cmp_ic_feedback_camera_with_plus(): DrawableResource =
    DrawableResource("drawable:cmp_ic_feedback_camera_with_plus", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_feedback_camera_with_plus.xml", -1, -1)))

/**
 * Feedback video icon, loaded from cmp_ic_feedback_video.xml.
 */
public fun __res_init_cmp_ic_feedback_video(): DrawableResource =
    DrawableResource("drawable:cmp_ic_feedback_video", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_feedback_video.xml", -1, -1)))

/**
 * My-space artifact grid icon; the list icon below is its pair.
 */
public fun __res_init_cmp_ic_my_space_artifact_grid(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_artifact_grid", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_artifact_grid.xml", -1, -1)))

/**
 * My-space artifact list icon, the pair of the grid icon above.
 */
public fun __res_init_cmp_ic_my_space_artifact_list(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_artifact_list", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_artifact_list.xml", -1, -1)))

/**
 * First of the two my-space auth icons; its id and file match the function name after __res_init_.
 */
public fun __res_init_cmp_ic_my_space_auth_lark(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_auth_lark", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_auth_lark.xml", -1, -1)))

/**
 * Second my-space auth icon, auth_link.
 */
public fun __res_init_cmp_ic_my_space_auth_link(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_auth_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_auth_link.xml", -1, -1)))

/**
 * My-space cloud icon, loaded whole from its own XML file.
 */
public fun __res_init_cmp_ic_my_space_cloud(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_cloud", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_cloud.xml", -1, -1)))

/**
 * My-space empty-file icon.
 */
public fun __res_init_cmp_ic_my_space_empty_file(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_empty_file", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_empty_file.xml", -1, -1)))

/**
 * My-space html icon, loaded from cmp_ic_my_space_html.xml.
 */
public fun __res_init_cmp_ic_my_space_html(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_html", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_html.xml", -1, -1)))

/**
 * My-space image icon.
 */
public fun __res_init_cmp_ic_my_space_image(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_image", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_image.xml", -1, -1)))

/**
 * My-space icon whose id and file name repeat this function's suffix, with no qualifiers.
 */
public fun __res_init_cmp_ic_my_space_lark(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_lark", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_lark.xml", -1, -1)))

/**
 * Doc variant of the icon above, with a separate id and file.
 */
public fun __res_init_cmp_ic_my_space_lark_doc(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_lark_doc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_lark_doc.xml", -1, -1)))

/**
 * My-space link icon, a different file from the auth link icon cmp_ic_my_space_auth_link.
 */
public fun __res_init_cmp_ic_my_space_link(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_link", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_link.xml", -1, -1)))

/**
 * My-space more icon.
 */
public fun __res_init_cmp_ic_my_space_more(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_more", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_more.xml", -1, -1)))

/**
 * My-space new chat icon.
 */
public fun __res_init_cmp_ic_my_space_new_chat(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_new_chat", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_new_chat.xml", -1, -1)))

/**
 * My-space open task icon.
 */
public fun __res_init_cmp_ic_my_space_open_task(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_open_task", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_open_task.xml", -1, -1)))

/**
 * My-space pc icon, a different file from the device pc icon cmp_ic_device_pc.
 */
public fun __res_init_cmp_ic_my_space_pc(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_pc", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_pc.xml", -1, -1)))

/**
 * My-space pin icon; the pinned icon below is a separate file.
 */
public fun __res_init_cmp_ic_my_space_pin(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_pin", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_pin.xml", -1, -1)))

/**
 * My-space pinned icon, the counterpart of the pin icon above.
 */
public fun __res_init_cmp_ic_my_space_pinned(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_pinned", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_pinned.xml", -1, -1)))

/**
 * My-space share icon.
 */
public fun __res_init_cmp_ic_my_space_share(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_share", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_share.xml", -1, -1)))

/**
 * My-space logo icon; its id and file follow the function's suffix.
 */
public fun __res_init_cmp_ic_my_space_trae_logo(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_trae_logo", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_trae_logo.xml", -1, -1)))

/**
 * My-space video icon, distinct from the feedback video icon.
 */
public fun __res_init_cmp_ic_my_space_video(): DrawableResource =
    DrawableResource("drawable:cmp_ic_my_space_video", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_my_space_video.xml", -1, -1)))

/**
 * Settings chevron-right icon.
 */
public fun __res_init_cmp_ic_setting_chevron_right(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_chevron_right", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_chevron_right.xml", -1, -1)))

/**
 * Settings computer screen icon.
 */
public fun __res_init_cmp_ic_setting_computer_screen(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_computer_screen", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_computer_screen.xml", -1, -1)))

/**
 * Settings connector-added icon.
 */
public fun __res_init_cmp_ic_setting_connector_added(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_connector_added", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_connector_added.xml", -1, -1)))

/**
 * Settings debug icon.
 */
public fun __res_init_cmp_ic_setting_debug(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_debug", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_debug.xml", -1, -1)))

/**
 * Settings feedback icon, a different file from the feedback camera and video icons.
 */
public fun __res_init_cmp_ic_setting_feedback(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_feedback", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_feedback.xml", -1, -1)))

/**
 * Settings info circle icon.
 */
public fun __res_init_cmp_ic_setting_info_circle(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_info_circle", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_info_circle.xml", -1, -1)))

/**
 * Settings language icon.
 */
public fun __res_init_cmp_ic_setting_language(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_language", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_language.xml", -1, -1)))

/**
 * Settings logout icon.
 */
public fun __res_init_cmp_ic_setting_logout(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_logout", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_logout.xml", -1, -1)))

/**
 * Settings message icon.
 */
public fun __res_init_cmp_ic_setting_message(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_message", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_message.xml", -1, -1)))

/**
 * Settings notification icon.
 */
public fun __res_init_cmp_ic_setting_notification(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_notification", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_notification.xml", -1, -1)))

/**
 * Settings points icon.
 */
public fun __res_init_cmp_ic_setting_points(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_points", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_points.xml", -1, -1)))

/**
 * Settings privacy icon.
 */
public fun __res_init_cmp_ic_setting_privacy(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_privacy", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_privacy.xml", -1, -1)))

/**
 * Settings selector arrows icon.
 */
public fun __res_init_cmp_ic_setting_selector_arrows(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_selector_arrows", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_selector_arrows.xml", -1, -1)))

/**
 * Settings subscription icon.
 */
public fun __res_init_cmp_ic_setting_subscription(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_subscription", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_subscription.xml", -1, -1)))

/**
 * Settings sun-day icon.
 */
public fun __res_init_cmp_ic_setting_sun_day(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_sun_day", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_sun_day.xml", -1, -1)))

/**
 * Settings tokens icon.
 */
public fun __res_init_cmp_ic_setting_tokens(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_tokens", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_tokens.xml", -1, -1)))

/**
 * Settings icon named by this function's suffix; the _color one below is a separate file.
 */
public fun __res_init_cmp_ic_setting_trae(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_trae", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_trae.xml", -1, -1)))

/**
 * Colour variant of the settings icon above, with its own id and file.
 */
public fun __res_init_cmp_ic_setting_trae_color(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_trae_color", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_trae_color.xml", -1, -1)))

/**
 * Settings user icon.
 */
public fun __res_init_cmp_ic_setting_user(): DrawableResource =
    DrawableResource("drawable:cmp_ic_setting_user", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_ic_setting_user.xml", -1, -1)))

/**
 * Default avatar image, read whole from its XML file like every entry here.
 */
public fun __res_init_cmp_trae_default_avatar(): DrawableResource =
    DrawableResource("drawable:cmp_trae_default_avatar", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_trae_default_avatar.xml", -1, -1)))

/**
 * Badge icon whose id and file match this function's suffix.
 */
public fun __res_init_cmp_trae_ic_bytecloud_badge(): DrawableResource =
    DrawableResource("drawable:cmp_trae_ic_bytecloud_badge", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/cmp_trae_ic_bytecloud_badge.xml", -1, -1)))

/**
 * Automation AI brief icon; the automation group uses ic_ ids rather than cmp_ic_ ids.
 */
public fun __res_init_ic_automation_ai_brief(): DrawableResource =
    DrawableResource("drawable:ic_automation_ai_brief", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_ai_brief.xml", -1, -1)))

/**
 * Automation clock icon.
 */
public fun __res_init_ic_automation_clock(): DrawableResource =
    DrawableResource("drawable:ic_automation_clock", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_clock.xml", -1, -1)))

/**
 * Automation delete icon, separate from the device action delete icon.
 */
public fun __res_init_ic_automation_delete(): DrawableResource =
    DrawableResource("drawable:ic_automation_delete", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_delete.xml", -1, -1)))

/**
 * Automation edit icon.
 */
public fun __res_init_ic_automation_edit(): DrawableResource =
    DrawableResource("drawable:ic_automation_edit", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_edit.xml", -1, -1)))

/**
 * Automation fallback icon.
 */
public fun __res_init_ic_automation_fallback(): DrawableResource =
    DrawableResource("drawable:ic_automation_fallback", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_fallback.xml", -1, -1)))

/**
 * Automation history icon.
 */
public fun __res_init_ic_automation_history(): DrawableResource =
    DrawableResource("drawable:ic_automation_history", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_history.xml", -1, -1)))

/**
 * Automation run icon.
 */
public fun __res_init_ic_automation_run(): DrawableResource =
    DrawableResource("drawable:ic_automation_run", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_run.xml", -1, -1)))

/**
 * Automation error status icon, one of three status icons.
 */
public fun __res_init_ic_automation_status_error(): DrawableResource =
    DrawableResource("drawable:ic_automation_status_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_status_error.xml", -1, -1)))

/**
 * Automation running status icon.
 */
public fun __res_init_ic_automation_status_running(): DrawableResource =
    DrawableResource("drawable:ic_automation_status_running", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_status_running.xml", -1, -1)))

/**
 * Automation waiting status icon, the last drawable handle in this list.
 */
public fun __res_init_ic_automation_status_waiting(): DrawableResource =
    DrawableResource("drawable:ic_automation_status_waiting", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.home.generated.resources/drawable/ic_automation_status_waiting.xml", -1, -1)))
