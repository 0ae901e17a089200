/*
 * Exposes a fixed set of drawable resources as read-only properties of one singleton object. Each
 * property is backed by a `lazy` delegate that calls its matching `__res_init_` function on first
 * read and keeps the result. Reading one property does not build any of the others. There is no
 * shared mutable state beyond the lazy holders, and properties may be read in any order.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * Holds one instance that is created the first time any member is touched. Because the object is
 * `internal`, its `public` members are visible only inside this module.
 */
internal object CommonMainDrawable0 {
  /**
   * Like every entry below, the delegate uses Kotlin's default synchronized lazy mode. When
   * several threads read the property for the first time at once, the initializer runs once and
   * all of them get the same value.
   */
  public val cmp_device_guide_ide_hero: DrawableResource by 
      lazy { __res_init_cmp_device_guide_ide_hero() }

  /**
   * If the init function throws, the exception reaches whoever read the property and no value is
   * stored. The next read calls the init function again instead of returning a cached failure.
   */
  public val cmp_device_guide_work_hero: DrawableResource by 
      lazy { __res_init_cmp_device_guide_work_hero() }

  public val cmp_ic_device_action_delete: DrawableResource by 
      lazy { __res_init_cmp_ic_device_action_delete() }

  public val cmp_ic_device_action_rename: DrawableResource by 
      lazy { __res_init_cmp_ic_device_action_rename() }

  public val cmp_ic_device_add: DrawableResource by 
      lazy { __res_init_cmp_ic_device_add() }

  public val cmp_ic_device_copy: DrawableResource by 
      lazy { __res_init_cmp_ic_device_copy() }

  public val cmp_ic_device_menu_rename: DrawableResource by 
      lazy { __res_init_cmp_ic_device_menu_rename() }

  public val cmp_ic_device_pc: DrawableResource by 
      lazy { __res_init_cmp_ic_device_pc() }

  public val cmp_ic_device_pc_offline: DrawableResource by 
      lazy { __res_init_cmp_ic_device_pc_offline() }

  /**
   * After the first successful read, each later read returns the same `DrawableResource` instance
   * rather than a new one. That makes the value stable enough to compare by identity or to use as
   * a key.
   */
  public val cmp_ic_feedback_camera_with_plus: DrawableResource by 
      lazy { __res_init_cmp_ic_feedback_camera_with_plus() }

  public val cmp_ic_feedback_video: DrawableResource by 
      lazy { __res_init_cmp_ic_feedback_video() }

  public val cmp_ic_my_space_artifact_grid: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_artifact_grid() }

  public val cmp_ic_my_space_artifact_list: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_artifact_list() }

  public val cmp_ic_my_space_auth_lark: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_auth_lark() }

  public val cmp_ic_my_space_auth_link: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_auth_link() }

  public val cmp_ic_my_space_cloud: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_cloud() }

  public val cmp_ic_my_space_empty_file: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_empty_file() }

  public val cmp_ic_my_space_html: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_html() }

  public val cmp_ic_my_space_image: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_image() }

  public val cmp_ic_my_space_lark: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_lark() }

  public val cmp_ic_my_space_lark_doc: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_lark_doc() }

  public val cmp_ic_my_space_link: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_link() }

  public val cmp_ic_my_space_more: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_more() }

  public val cmp_ic_my_space_new_chat: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_new_chat() }

  public val cmp_ic_my_space_open_task: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_open_task() }

  public val cmp_ic_my_space_pc: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_pc() }

  public val cmp_ic_my_space_pin: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_pin() }

  public val cmp_ic_my_space_pinned: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_pinned() }

  public val cmp_ic_my_space_share: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_share() }

  /**
   * Names such as this are the identifiers callers reference directly. Renaming or removing a
   * property breaks every call site, even though the resource behind it is unchanged.
   */
  public val cmp_ic_my_space_trae_logo: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_trae_logo() }

  public val cmp_ic_my_space_video: DrawableResource by 
      lazy { __res_init_cmp_ic_my_space_video() }

  public val cmp_ic_setting_chevron_right: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_chevron_right() }

  public val cmp_ic_setting_computer_screen: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_computer_screen() }

  public val cmp_ic_setting_connector_added: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_connector_added() }

  public val cmp_ic_setting_debug: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_debug() }

  public val cmp_ic_setting_feedback: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_feedback() }

  public val cmp_ic_setting_info_circle: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_info_circle() }

  public val cmp_ic_setting_language: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_language() }

  public val cmp_ic_setting_logout: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_logout() }

  public val cmp_ic_setting_message: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_message() }

  public val cmp_ic_setting_notification: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_notification() }

  public val cmp_ic_setting_points: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_points() }

  public val cmp_ic_setting_privacy: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_privacy() }

  public val cmp_ic_setting_selector_arrows: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_selector_arrows() }

  public val cmp_ic_setting_subscription: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_subscription() }

  public val cmp_ic_setting_sun_day: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_sun_day() }

  public val cmp_ic_setting_tokens: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_tokens() }

  public val cmp_ic_setting_trae: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_trae() }

  public val cmp_ic_setting_trae_color: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_trae_color() }

  public val cmp_ic_setting_user: DrawableResource by 
      lazy { __res_init_cmp_ic_setting_user() }

  /**
   * Each property names its own init function inside its delegate. Adding an entry therefore needs
   * both the property and a function of the matching `__res_init_` name, or the code will not
   * compile.
   */
  public val cmp_trae_default_avatar: DrawableResource by 
      lazy { __res_init_cmp_trae_default_avatar() }

  public val cmp_trae_ic_bytecloud_badge: DrawableResource by 
      lazy { __res_init_cmp_trae_ic_bytecloud_badge() }

  /**
   * This group has no `cmp_` prefix but is declared and resolved exactly like the entries above.
   * The prefix has no effect on how the value is built or cached.
   */
  public val ic_automation_ai_brief: DrawableResource by 
      lazy { __res_init_ic_automation_ai_brief() }

  public val ic_automation_clock: DrawableResource by 
      lazy { __res_init_ic_automation_clock() }

  public val ic_automation_delete: DrawableResource by 
      lazy { __res_init_ic_automation_delete() }

  public val ic_automation_edit: DrawableResource by 
      lazy { __res_init_ic_automation_edit() }

  public val ic_automation_fallback: DrawableResource by 
      lazy { __res_init_ic_automation_fallback() }

  public val ic_automation_history: DrawableResource by 
      lazy { __res_init_ic_automation_history() }

  public val ic_automation_run: DrawableResource by 
      lazy { __res_init_ic_automation_run() }

  public val ic_automation_status_error: DrawableResource by 
      lazy { __res_init_ic_automation_status_error() }

  public val ic_automation_status_running: DrawableResource by 
      lazy { __res_init_ic_automation_status_running() }

  /**
   * Declaration order does not affect when anything is initialized. Each value is built only on
   * its own first read, so entries can be reordered or appended here without changing behaviour
   * for the others.
   */
  public val ic_automation_status_waiting: DrawableResource by 
      lazy { __res_init_ic_automation_status_waiting() }
}
