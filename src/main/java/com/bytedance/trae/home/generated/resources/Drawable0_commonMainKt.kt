/*
 * Exposes drawable resources as read-only extension properties on Res.drawable, so callers can
 * write Res.drawable.name. Each getter takes no arguments and returns the field of the same name
 * in CommonMainDrawable0, so property names and field names must match one for one. Nothing is
 * cached or computed here, and every read goes to that field again. Properties are kept in
 * alphabetical order by name, and a new drawable needs both its field in CommonMainDrawable0 and a
 * getter here.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * The two cmp_device_guide_ entries differ only in their ide and work suffix, and no parameter
 * chooses between them, so each caller names the one it wants.
 */
public val Res.drawable.cmp_device_guide_ide_hero: DrawableResource
  get() = CommonMainDrawable0.cmp_device_guide_ide_hero

public val Res.drawable.cmp_device_guide_work_hero: DrawableResource
  get() = CommonMainDrawable0.cmp_device_guide_work_hero

/**
 * Each getter is nothing more than a field read, so a missing or renamed field in
 * CommonMainDrawable0 breaks the build at the getter rather than at its callers.
 */
public val Res.drawable.cmp_ic_device_action_delete: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_action_delete

public val Res.drawable.cmp_ic_device_action_rename: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_action_rename

public val Res.drawable.cmp_ic_device_add: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_add

public val Res.drawable.cmp_ic_device_copy: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_copy

public val Res.drawable.cmp_ic_device_menu_rename: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_menu_rename

/**
 * The pc and pc_offline icons are separate resources, and nothing here derives one state from the
 * other, so callers switch between the two properties themselves.
 */
public val Res.drawable.cmp_ic_device_pc: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_pc

public val Res.drawable.cmp_ic_device_pc_offline: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_device_pc_offline

/**
 * These extension properties resolve statically against the Res.drawable receiver type and add no
 * member to it, so code that does not import them cannot see them.
 */
public val Res.drawable.cmp_ic_feedback_camera_with_plus: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_feedback_camera_with_plus

public val Res.drawable.cmp_ic_feedback_video: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_feedback_video

/**
 * Entries that share a prefix sort by their suffix, which is why grid comes before list; new
 * my_space names should follow the same order.
 */
public val Res.drawable.cmp_ic_my_space_artifact_grid: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_artifact_grid

public val Res.drawable.cmp_ic_my_space_artifact_list: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_artifact_list

public val Res.drawable.cmp_ic_my_space_auth_lark: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_auth_lark

public val Res.drawable.cmp_ic_my_space_auth_link: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_auth_link

public val Res.drawable.cmp_ic_my_space_cloud: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_cloud

public val Res.drawable.cmp_ic_my_space_empty_file: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_empty_file

public val Res.drawable.cmp_ic_my_space_html: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_html

public val Res.drawable.cmp_ic_my_space_image: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_image

public val Res.drawable.cmp_ic_my_space_lark: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_lark

public val Res.drawable.cmp_ic_my_space_lark_doc: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_lark_doc

public val Res.drawable.cmp_ic_my_space_link: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_link

public val Res.drawable.cmp_ic_my_space_more: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_more

public val Res.drawable.cmp_ic_my_space_new_chat: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_new_chat

public val Res.drawable.cmp_ic_my_space_open_task: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_open_task

public val Res.drawable.cmp_ic_my_space_pc: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_pc

/**
 * pin and pinned are distinct names backed by distinct fields, so a caller that shows a toggled
 * state must read the second one explicitly.
 */
public val Res.drawable.cmp_ic_my_space_pin: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_pin

public val Res.drawable.cmp_ic_my_space_pinned: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_pinned

public val Res.drawable.cmp_ic_my_space_share: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_share

public val Res.drawable.cmp_ic_my_space_trae_logo: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_trae_logo

public val Res.drawable.cmp_ic_my_space_video: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_my_space_video

/**
 * The cmp_ic_setting_ group runs from here through cmp_ic_setting_user and is sorted by full name,
 * so chevron_right comes before computer_screen.
 */
public val Res.drawable.cmp_ic_setting_chevron_right: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_chevron_right

public val Res.drawable.cmp_ic_setting_computer_screen: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_computer_screen

public val Res.drawable.cmp_ic_setting_connector_added: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_connector_added

public val Res.drawable.cmp_ic_setting_debug: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_debug

public val Res.drawable.cmp_ic_setting_feedback: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_feedback

public val Res.drawable.cmp_ic_setting_info_circle: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_info_circle

public val Res.drawable.cmp_ic_setting_language: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_language

public val Res.drawable.cmp_ic_setting_logout: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_logout

public val Res.drawable.cmp_ic_setting_message: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_message

public val Res.drawable.cmp_ic_setting_notification: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_notification

public val Res.drawable.cmp_ic_setting_points: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_points

public val Res.drawable.cmp_ic_setting_privacy: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_privacy

public val Res.drawable.cmp_ic_setting_selector_arrows: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_selector_arrows

public val Res.drawable.cmp_ic_setting_subscription: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_subscription

public val Res.drawable.cmp_ic_setting_sun_day: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_sun_day

public val Res.drawable.cmp_ic_setting_tokens: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_tokens

/**
 * The _color suffix selects a different field, and no tint or transformation is applied to the
 * value here.
 */
public val Res.drawable.cmp_ic_setting_trae: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_trae

public val Res.drawable.cmp_ic_setting_trae_color: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_trae_color

public val Res.drawable.cmp_ic_setting_user: DrawableResource
  get() = CommonMainDrawable0.cmp_ic_setting_user

/**
 * The cmp_trae_ names sort after every cmp_ic_ name because t follows i, which places them between
 * the settings group and the ic_automation group.
 */
public val Res.drawable.cmp_trae_default_avatar: DrawableResource
  get() = CommonMainDrawable0.cmp_trae_default_avatar

public val Res.drawable.cmp_trae_ic_bytecloud_badge: DrawableResource
  get() = CommonMainDrawable0.cmp_trae_ic_bytecloud_badge

/**
 * From here on the names have no cmp_ prefix and sort after every cmp_ name because i follows c.
 * The prefix is part of the field name, so it must appear the same way on both sides.
 */
public val Res.drawable.ic_automation_ai_brief: DrawableResource
  get() = CommonMainDrawable0.ic_automation_ai_brief

public val Res.drawable.ic_automation_clock: DrawableResource
  get() = CommonMainDrawable0.ic_automation_clock

public val Res.drawable.ic_automation_delete: DrawableResource
  get() = CommonMainDrawable0.ic_automation_delete

public val Res.drawable.ic_automation_edit: DrawableResource
  get() = CommonMainDrawable0.ic_automation_edit

public val Res.drawable.ic_automation_fallback: DrawableResource
  get() = CommonMainDrawable0.ic_automation_fallback

public val Res.drawable.ic_automation_history: DrawableResource
  get() = CommonMainDrawable0.ic_automation_history

public val Res.drawable.ic_automation_run: DrawableResource
  get() = CommonMainDrawable0.ic_automation_run

/**
 * The three status_ entries are error, running and waiting, each backed by its own field, so
 * mapping a status value to an icon is left to callers.
 */
public val Res.drawable.ic_automation_status_error: DrawableResource
  get() = CommonMainDrawable0.ic_automation_status_error

public val Res.drawable.ic_automation_status_running: DrawableResource
  get() = CommonMainDrawable0.ic_automation_status_running

/**
 * The declared type is a non-null DrawableResource, so callers get exactly what the field holds,
 * with no null handling.
 */
public val Res.drawable.ic_automation_status_waiting: DrawableResource
  get() = CommonMainDrawable0.ic_automation_status_waiting
