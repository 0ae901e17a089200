package com.bytedance.trae.home.generated.resources

import com.bytedance.trae.home.R
import org.jetbrains.compose.resources.StringResource

/**
 * Every function in this file follows one rule: its name is the Android resource name with the
 * __res_init_ prefix added, and its body wraps the matching R.string id. Keep the two in step when
 * renaming. The R.string fields are generated from the resource names at build time, so a resource
 * that is removed or renamed stops this file from compiling rather than failing at run time. No
 * instance is cached here, so each call builds a new StringResource.
 */
public fun __res_init_automation_create_from_template(): StringResource = StringResource(R.string.automation_create_from_template)

/**
 * Entries are kept in ascending order of resource name, and a new entry goes in that position.
 * These first four names have no cmp_ prefix, so they sort ahead of every cmp_ entry.
 */
public fun __res_init_automation_create_manually(): StringResource = StringResource(R.string.automation_create_manually)

public fun __res_init_automation_create_via_chat(): StringResource = StringResource(R.string.automation_create_via_chat)

public fun __res_init_automation_prefill(): StringResource = StringResource(R.string.automation_prefill)

public fun __res_init_cmp_automation_auto_model(): StringResource =
    StringResource(R.string.cmp_automation_auto_model)

public fun __res_init_cmp_automation_branch(): StringResource =
    StringResource(R.string.cmp_automation_branch)

/**
 * This cancel label has its own id, separate from solo_dialog_btn_cancel and trae_setting_cancel.
 * Changing the text of one leaves the others as they are.
 */
public fun __res_init_cmp_automation_cancel(): StringResource =
    StringResource(R.string.cmp_automation_cancel)

public fun __res_init_cmp_automation_cloud(): StringResource =
    StringResource(R.string.cmp_automation_cloud)

public fun __res_init_cmp_automation_code(): StringResource =
    StringResource(R.string.cmp_automation_code)

public fun __res_init_cmp_automation_create_failed(): StringResource =
    StringResource(R.string.cmp_automation_create_failed)

public fun __res_init_cmp_automation_create_success(): StringResource =
    StringResource(R.string.cmp_automation_create_success)

public fun __res_init_cmp_automation_custom_schedule(): StringResource =
    StringResource(R.string.cmp_automation_custom_schedule)

/**
 * Daily, weekly and monthly each appear under several separate ids: the plain forms here, the
 * repeat_ forms and the repeat_every_ forms. Each function resolves only its own id, so editing
 * one of these strings does not touch the others.
 */
public fun __res_init_cmp_automation_daily(): StringResource =
    StringResource(R.string.cmp_automation_daily)

public fun __res_init_cmp_automation_delete(): StringResource =
    StringResource(R.string.cmp_automation_delete)

public fun __res_init_cmp_automation_delete_failed(): StringResource =
    StringResource(R.string.cmp_automation_delete_failed)

public fun __res_init_cmp_automation_delete_message(): StringResource =
    StringResource(R.string.cmp_automation_delete_message)

public fun __res_init_cmp_automation_delete_title(): StringResource =
    StringResource(R.string.cmp_automation_delete_title)

public fun __res_init_cmp_automation_edit(): StringResource =
    StringResource(R.string.cmp_automation_edit)

public fun __res_init_cmp_automation_empty_description(): StringResource =
    StringResource(R.string.cmp_automation_empty_description)

public fun __res_init_cmp_automation_empty_title(): StringResource =
    StringResource(R.string.cmp_automation_empty_title)

public fun __res_init_cmp_automation_every_days(): StringResource =
    StringResource(R.string.cmp_automation_every_days)

public fun __res_init_cmp_automation_every_days_without_time(): StringResource =
    StringResource(R.string.cmp_automation_every_days_without_time)

public fun __res_init_cmp_automation_every_hours(): StringResource =
    StringResource(R.string.cmp_automation_every_hours)

public fun __res_init_cmp_automation_every_minutes(): StringResource =
    StringResource(R.string.cmp_automation_every_minutes)

public fun __res_init_cmp_automation_execution_failure_confirm(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_confirm)

public fun __res_init_cmp_automation_execution_failure_daily_limit_reached(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_daily_limit_reached)

public fun __res_init_cmp_automation_execution_failure_execution_timeout(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_execution_timeout)

public fun __res_init_cmp_automation_execution_failure_model_error(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_model_error)

public fun __res_init_cmp_automation_execution_failure_no_entitlement(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_no_entitlement)

public fun __res_init_cmp_automation_execution_failure_not_in_activity_time(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_not_in_activity_time)

/**
 * The parallel_limited family has a base entry plus five suffixed variants from exhausted to
 * token_expired. Each variant is a separate id, so a variant whose resource is missing is not
 * replaced by the base text.
 */
public fun __res_init_cmp_automation_execution_failure_parallel_limited(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited)

public fun __res_init_cmp_automation_execution_failure_parallel_limited_exhausted(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited_exhausted)

public fun __res_init_cmp_automation_execution_failure_parallel_limited_first(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited_first)

public fun __res_init_cmp_automation_execution_failure_parallel_limited_superseded(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited_superseded)

public fun __res_init_cmp_automation_execution_failure_parallel_limited_timeout(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited_timeout)

public fun __res_init_cmp_automation_execution_failure_parallel_limited_token_expired(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_parallel_limited_token_expired)

public fun __res_init_cmp_automation_execution_failure_prompt_too_long(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_prompt_too_long)

public fun __res_init_cmp_automation_execution_failure_quota_exhausted(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_quota_exhausted)

public fun __res_init_cmp_automation_execution_failure_sandbox_failed(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_sandbox_failed)

public fun __res_init_cmp_automation_execution_failure_sensitive_content(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_sensitive_content)

public fun __res_init_cmp_automation_execution_failure_session_failed(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_session_failed)

public fun __res_init_cmp_automation_execution_failure_title(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_title)

/**
 * This id is separate from the parallel_limited_token_expired entry above. The two texts can
 * differ.
 */
public fun __res_init_cmp_automation_execution_failure_token_expired(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_token_expired)

public fun __res_init_cmp_automation_execution_failure_unknown(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_unknown)

public fun __res_init_cmp_automation_execution_failure_worker_offline(): StringResource =
    StringResource(R.string.cmp_automation_execution_failure_worker_offline)

public fun __res_init_cmp_automation_execution_time(): StringResource =
    StringResource(R.string.cmp_automation_execution_time)

public fun __res_init_cmp_automation_form_name(): StringResource =
    StringResource(R.string.cmp_automation_form_name)

public fun __res_init_cmp_automation_form_name_hint(): StringResource =
    StringResource(R.string.cmp_automation_form_name_hint)

public fun __res_init_cmp_automation_form_name_over_limit(): StringResource =
    StringResource(R.string.cmp_automation_form_name_over_limit)

public fun __res_init_cmp_automation_form_prompt(): StringResource =
    StringResource(R.string.cmp_automation_form_prompt)

public fun __res_init_cmp_automation_form_prompt_hint(): StringResource =
    StringResource(R.string.cmp_automation_form_prompt_hint)

public fun __res_init_cmp_automation_history_current(): StringResource =
    StringResource(R.string.cmp_automation_history_current)

public fun __res_init_cmp_automation_history_empty_description(): StringResource =
    StringResource(R.string.cmp_automation_history_empty_description)

public fun __res_init_cmp_automation_history_empty_title(): StringResource =
    StringResource(R.string.cmp_automation_history_empty_title)

public fun __res_init_cmp_automation_history_error(): StringResource =
    StringResource(R.string.cmp_automation_history_error)

public fun __res_init_cmp_automation_history_running(): StringResource =
    StringResource(R.string.cmp_automation_history_running)

public fun __res_init_cmp_automation_history_title(): StringResource =
    StringResource(R.string.cmp_automation_history_title)

public fun __res_init_cmp_automation_history_waiting(): StringResource =
    StringResource(R.string.cmp_automation_history_waiting)

public fun __res_init_cmp_automation_interval_days(): StringResource =
    StringResource(R.string.cmp_automation_interval_days)

public fun __res_init_cmp_automation_interval_every(): StringResource =
    StringResource(R.string.cmp_automation_interval_every)

public fun __res_init_cmp_automation_interval_hours(): StringResource =
    StringResource(R.string.cmp_automation_interval_hours)

public fun __res_init_cmp_automation_interval_minutes(): StringResource =
    StringResource(R.string.cmp_automation_interval_minutes)

public fun __res_init_cmp_automation_load_failed(): StringResource =
    StringResource(R.string.cmp_automation_load_failed)

public fun __res_init_cmp_automation_local_management_hint(): StringResource =
    StringResource(R.string.cmp_automation_local_management_hint)

public fun __res_init_cmp_automation_monthly(): StringResource =
    StringResource(R.string.cmp_automation_monthly)

/**
 * This id is separate from cmp_automation_execution_failure_prompt_too_long. Both ids must exist
 * for this file to compile.
 */
public fun __res_init_cmp_automation_prompt_too_long(): StringResource =
    StringResource(R.string.cmp_automation_prompt_too_long)

public fun __res_init_cmp_automation_repeat(): StringResource =
    StringResource(R.string.cmp_automation_repeat)

public fun __res_init_cmp_automation_repeat_daily(): StringResource =
    StringResource(R.string.cmp_automation_repeat_daily)

public fun __res_init_cmp_automation_repeat_every_day(): StringResource =
    StringResource(R.string.cmp_automation_repeat_every_day)

public fun __res_init_cmp_automation_repeat_every_month(): StringResource =
    StringResource(R.string.cmp_automation_repeat_every_month)

public fun __res_init_cmp_automation_repeat_every_week(): StringResource =
    StringResource(R.string.cmp_automation_repeat_every_week)

public fun __res_init_cmp_automation_repeat_interval(): StringResource =
    StringResource(R.string.cmp_automation_repeat_interval)

public fun __res_init_cmp_automation_repeat_monthly(): StringResource =
    StringResource(R.string.cmp_automation_repeat_monthly)

public fun __res_init_cmp_automation_repeat_weekly(): StringResource =
    StringResource(R.string.cmp_automation_repeat_weekly)

public fun __res_init_cmp_automation_repository(): StringResource =
    StringResource(R.string.cmp_automation_repository)

public fun __res_init_cmp_automation_run_daily_limit(): StringResource =
    StringResource(R.string.cmp_automation_run_daily_limit)

public fun __res_init_cmp_automation_run_enterprise_parallel_limit_flagship(): StringResource =
    StringResource(R.string.cmp_automation_run_enterprise_parallel_limit_flagship)

public fun __res_init_cmp_automation_run_enterprise_parallel_limit_team(): StringResource =
    StringResource(R.string.cmp_automation_run_enterprise_parallel_limit_team)

public fun __res_init_cmp_automation_run_failed(): StringResource =
    StringResource(R.string.cmp_automation_run_failed)

public fun __res_init_cmp_automation_run_no_access(): StringResource =
    StringResource(R.string.cmp_automation_run_no_access)

public fun __res_init_cmp_automation_run_not_in_activity_time(): StringResource =
    StringResource(R.string.cmp_automation_run_not_in_activity_time)

public fun __res_init_cmp_automation_run_now(): StringResource =
    StringResource(R.string.cmp_automation_run_now)

/**
 * This id is separate from the execution_failure_parallel_limited entries and from the two
 * enterprise_parallel_limit entries above it.
 */
public fun __res_init_cmp_automation_run_parallel_limit(): StringResource =
    StringResource(R.string.cmp_automation_run_parallel_limit)

public fun __res_init_cmp_automation_run_risk_account_logout(): StringResource =
    StringResource(R.string.cmp_automation_run_risk_account_logout)

public fun __res_init_cmp_automation_run_started(): StringResource =
    StringResource(R.string.cmp_automation_run_started)

public fun __res_init_cmp_automation_run_triggering(): StringResource =
    StringResource(R.string.cmp_automation_run_triggering)

public fun __res_init_cmp_automation_schedule_unavailable(): StringResource =
    StringResource(R.string.cmp_automation_schedule_unavailable)

public fun __res_init_cmp_automation_template_sheet_title(): StringResource =
    StringResource(R.string.cmp_automation_template_sheet_title)

public fun __res_init_cmp_automation_time(): StringResource =
    StringResource(R.string.cmp_automation_time)

public fun __res_init_cmp_automation_toggle_disabling(): StringResource =
    StringResource(R.string.cmp_automation_toggle_disabling)

public fun __res_init_cmp_automation_toggle_enabling(): StringResource =
    StringResource(R.string.cmp_automation_toggle_enabling)

public fun __res_init_cmp_automation_toggle_failed(): StringResource =
    StringResource(R.string.cmp_automation_toggle_failed)

public fun __res_init_cmp_automation_weekday_fri(): StringResource =
    StringResource(R.string.cmp_automation_weekday_fri)

public fun __res_init_cmp_automation_weekday_mon(): StringResource =
    StringResource(R.string.cmp_automation_weekday_mon)

public fun __res_init_cmp_automation_weekday_sat(): StringResource =
    StringResource(R.string.cmp_automation_weekday_sat)

/**
 * The separator is its own entry, kept in name order between the full weekday names and the short_
 * ones. Its text is resolved like any other entry.
 */
public fun __res_init_cmp_automation_weekday_separator(): StringResource =
    StringResource(R.string.cmp_automation_weekday_separator)

public fun __res_init_cmp_automation_weekday_short_fri(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_fri)

public fun __res_init_cmp_automation_weekday_short_mon(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_mon)

public fun __res_init_cmp_automation_weekday_short_sat(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_sat)

public fun __res_init_cmp_automation_weekday_short_sun(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_sun)

public fun __res_init_cmp_automation_weekday_short_thu(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_thu)

public fun __res_init_cmp_automation_weekday_short_tue(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_tue)

public fun __res_init_cmp_automation_weekday_short_wed(): StringResource =
    StringResource(R.string.cmp_automation_weekday_short_wed)

public fun __res_init_cmp_automation_weekday_sun(): StringResource =
    StringResource(R.string.cmp_automation_weekday_sun)

public fun __res_init_cmp_automation_weekday_thu(): StringResource =
    StringResource(R.string.cmp_automation_weekday_thu)

public fun __res_init_cmp_automation_weekday_tue(): StringResource =
    StringResource(R.string.cmp_automation_weekday_tue)

public fun __res_init_cmp_automation_weekday_wed(): StringResource =
    StringResource(R.string.cmp_automation_weekday_wed)

public fun __res_init_cmp_automation_weekly(): StringResource =
    StringResource(R.string.cmp_automation_weekly)

public fun __res_init_cmp_automation_weekly_single(): StringResource =
    StringResource(R.string.cmp_automation_weekly_single)

public fun __res_init_cmp_automation_work(): StringResource =
    StringResource(R.string.cmp_automation_work)

public fun __res_init_cmp_device_management_guide_ide_step2(): StringResource =
    StringResource(R.string.cmp_device_management_guide_ide_step2)

public fun __res_init_cmp_device_management_guide_ide_step3(): StringResource =
    StringResource(R.string.cmp_device_management_guide_ide_step3)

public fun __res_init_cmp_device_management_guide_step1(): StringResource =
    StringResource(R.string.cmp_device_management_guide_step1)

public fun __res_init_cmp_device_management_guide_work_step2(): StringResource =
    StringResource(R.string.cmp_device_management_guide_work_step2)

public fun __res_init_cmp_device_management_guide_work_step3(): StringResource =
    StringResource(R.string.cmp_device_management_guide_work_step3)

public fun __res_init_cmp_device_management_ide_title(): StringResource =
    StringResource(R.string.cmp_device_management_ide_title)

public fun __res_init_cmp_device_management_offline(): StringResource =
    StringResource(R.string.cmp_device_management_offline)

public fun __res_init_cmp_device_management_online(): StringResource =
    StringResource(R.string.cmp_device_management_online)

public fun __res_init_cmp_device_management_work_title(): StringResource =
    StringResource(R.string.cmp_device_management_work_title)

public fun __res_init_cmp_my_space_cloud(): StringResource =
    StringResource(R.string.cmp_my_space_cloud)

public fun __res_init_cmp_my_space_connect_feishu(): StringResource =
    StringResource(R.string.cmp_my_space_connect_feishu)

public fun __res_init_cmp_my_space_copy_link(): StringResource =
    StringResource(R.string.cmp_my_space_copy_link)

public fun __res_init_cmp_my_space_empty(): StringResource =
    StringResource(R.string.cmp_my_space_empty)

public fun __res_init_cmp_my_space_feishu(): StringResource =
    StringResource(R.string.cmp_my_space_feishu)

public fun __res_init_cmp_my_space_feishu_link_unavailable(): StringResource =
    StringResource(R.string.cmp_my_space_feishu_link_unavailable)

public fun __res_init_cmp_my_space_feishu_no_permission(): StringResource =
    StringResource(R.string.cmp_my_space_feishu_no_permission)

public fun __res_init_cmp_my_space_grid_view(): StringResource =
    StringResource(R.string.cmp_my_space_grid_view)

public fun __res_init_cmp_my_space_lark(): StringResource =
    StringResource(R.string.cmp_my_space_lark)

public fun __res_init_cmp_my_space_lark_auth_body(): StringResource =
    StringResource(R.string.cmp_my_space_lark_auth_body)

public fun __res_init_cmp_my_space_lark_auth_title(): StringResource =
    StringResource(R.string.cmp_my_space_lark_auth_title)

public fun __res_init_cmp_my_space_library(): StringResource =
    StringResource(R.string.cmp_my_space_library)

public fun __res_init_cmp_my_space_list_view(): StringResource =
    StringResource(R.string.cmp_my_space_list_view)

public fun __res_init_cmp_my_space_load_failed(): StringResource =
    StringResource(R.string.cmp_my_space_load_failed)

public fun __res_init_cmp_my_space_open_in_task(): StringResource =
    StringResource(R.string.cmp_my_space_open_in_task)

public fun __res_init_cmp_my_space_pc(): StringResource =
    StringResource(R.string.cmp_my_space_pc)

public fun __res_init_cmp_my_space_pin(): StringResource =
    StringResource(R.string.cmp_my_space_pin)

public fun __res_init_cmp_my_space_pinned(): StringResource =
    StringResource(R.string.cmp_my_space_pinned)

public fun __res_init_cmp_my_space_search(): StringResource =
    StringResource(R.string.cmp_my_space_search)

public fun __res_init_cmp_my_space_search_cloud_hint(): StringResource =
    StringResource(R.string.cmp_my_space_search_cloud_hint)

public fun __res_init_cmp_my_space_search_empty_format(): StringResource =
    StringResource(R.string.cmp_my_space_search_empty_format)

public fun __res_init_cmp_my_space_search_service_hint(): StringResource =
    StringResource(R.string.cmp_my_space_search_service_hint)

public fun __res_init_cmp_my_space_share(): StringResource =
    StringResource(R.string.cmp_my_space_share)

public fun __res_init_cmp_my_space_share_failed(): StringResource =
    StringResource(R.string.cmp_my_space_share_failed)

public fun __res_init_cmp_my_space_start_new_chat(): StringResource =
    StringResource(R.string.cmp_my_space_start_new_chat)

public fun __res_init_cmp_my_space_title(): StringResource =
    StringResource(R.string.cmp_my_space_title)

public fun __res_init_cmp_my_space_unpin(): StringResource =
    StringResource(R.string.cmp_my_space_unpin)

public fun __res_init_cmp_my_space_untitled_document(): StringResource =
    StringResource(R.string.cmp_my_space_untitled_document)

public fun __res_init_cmp_my_space_view_mode(): StringResource =
    StringResource(R.string.cmp_my_space_view_mode)

public fun __res_init_cmp_trae_setting_bonus(): StringResource =
    StringResource(R.string.cmp_trae_setting_bonus)

public fun __res_init_cmp_trae_setting_points(): StringResource =
    StringResource(R.string.cmp_trae_setting_points)

public fun __res_init_cmp_trae_setting_subscribe(): StringResource =
    StringResource(R.string.cmp_trae_setting_subscribe)

public fun __res_init_cmp_trae_setting_theme(): StringResource =
    StringResource(R.string.cmp_trae_setting_theme)

public fun __res_init_cmp_trae_setting_theme_dark(): StringResource =
    StringResource(R.string.cmp_trae_setting_theme_dark)

public fun __res_init_cmp_trae_setting_theme_light(): StringResource =
    StringResource(R.string.cmp_trae_setting_theme_light)

public fun __res_init_cmp_trae_setting_theme_system(): StringResource =
    StringResource(R.string.cmp_trae_setting_theme_system)

public fun __res_init_cmp_trae_setting_upgrade(): StringResource =
    StringResource(R.string.cmp_trae_setting_upgrade)

public fun __res_init_cmp_trae_setting_usage(): StringResource =
    StringResource(R.string.cmp_trae_setting_usage)

public fun __res_init_cmp_trae_setting_usage_price(): StringResource =
    StringResource(R.string.cmp_trae_setting_usage_price)

/**
 * The solo_ entries follow every cmp_ entry because the list is in name order. The trae_ entries
 * come last for the same reason.
 */
public fun __res_init_solo_context_menu_delete(): StringResource =
    StringResource(R.string.solo_context_menu_delete)

public fun __res_init_solo_context_menu_rename(): StringResource =
    StringResource(R.string.solo_context_menu_rename)

public fun __res_init_solo_device_delete_dialog_message(): StringResource =
    StringResource(R.string.solo_device_delete_dialog_message)

public fun __res_init_solo_device_delete_dialog_title(): StringResource =
    StringResource(R.string.solo_device_delete_dialog_title)

public fun __res_init_solo_device_dialog_rename_title(): StringResource =
    StringResource(R.string.solo_device_dialog_rename_title)

/**
 * This dialog cancel label has its own id, separate from the two other cancel ids in this file.
 */
public fun __res_init_solo_dialog_btn_cancel(): StringResource =
    StringResource(R.string.solo_dialog_btn_cancel)

public fun __res_init_solo_dialog_btn_confirm(): StringResource =
    StringResource(R.string.solo_dialog_btn_confirm)

public fun __res_init_solo_dialog_btn_delete(): StringResource =
    StringResource(R.string.solo_dialog_btn_delete)

public fun __res_init_solo_toast_pin_failed(): StringResource =
    StringResource(R.string.solo_toast_pin_failed)

public fun __res_init_solo_toast_pin_success(): StringResource =
    StringResource(R.string.solo_toast_pin_success)

public fun __res_init_solo_toast_unpin_failed(): StringResource =
    StringResource(R.string.solo_toast_unpin_failed)

public fun __res_init_solo_toast_unpin_success(): StringResource =
    StringResource(R.string.solo_toast_unpin_success)

public fun __res_init_trae_device_target_select_title(): StringResource =
    StringResource(R.string.trae_device_target_select_title)

public fun __res_init_trae_feedback_add_attachment(): StringResource =
    StringResource(R.string.trae_feedback_add_attachment)

public fun __res_init_trae_feedback_contact_description(): StringResource =
    StringResource(R.string.trae_feedback_contact_description)

public fun __res_init_trae_feedback_contact_hint(): StringResource =
    StringResource(R.string.trae_feedback_contact_hint)

public fun __res_init_trae_feedback_contact_title(): StringResource =
    StringResource(R.string.trae_feedback_contact_title)

public fun __res_init_trae_feedback_description(): StringResource =
    StringResource(R.string.trae_feedback_description)

public fun __res_init_trae_feedback_description_hint(): StringResource =
    StringResource(R.string.trae_feedback_description_hint)

public fun __res_init_trae_feedback_submit(): StringResource =
    StringResource(R.string.trae_feedback_submit)

public fun __res_init_trae_feedback_submit_failure(): StringResource =
    StringResource(R.string.trae_feedback_submit_failure)

public fun __res_init_trae_feedback_submit_success(): StringResource =
    StringResource(R.string.trae_feedback_submit_success)

public fun __res_init_trae_feedback_type(): StringResource =
    StringResource(R.string.trae_feedback_type)

public fun __res_init_trae_feedback_type_account(): StringResource =
    StringResource(R.string.trae_feedback_type_account)

public fun __res_init_trae_feedback_type_bug(): StringResource =
    StringResource(R.string.trae_feedback_type_bug)

public fun __res_init_trae_feedback_type_crash(): StringResource =
    StringResource(R.string.trae_feedback_type_crash)

public fun __res_init_trae_feedback_type_other(): StringResource =
    StringResource(R.string.trae_feedback_type_other)

public fun __res_init_trae_feedback_type_suggestion(): StringResource =
    StringResource(R.string.trae_feedback_type_suggestion)

public fun __res_init_trae_setting_about(): StringResource =
    StringResource(R.string.trae_setting_about)

public fun __res_init_trae_setting_about_community(): StringResource =
    StringResource(R.string.trae_setting_about_community)

public fun __res_init_trae_setting_about_contact(): StringResource =
    StringResource(R.string.trae_setting_about_contact)

public fun __res_init_trae_setting_about_help(): StringResource =
    StringResource(R.string.trae_setting_about_help)

public fun __res_init_trae_setting_about_icp_filing(): StringResource =
    StringResource(R.string.trae_setting_about_icp_filing)

public fun __res_init_trae_setting_about_opensource(): StringResource =
    StringResource(R.string.trae_setting_about_opensource)

public fun __res_init_trae_setting_about_permission_usage(): StringResource =
    StringResource(R.string.trae_setting_about_permission_usage)

public fun __res_init_trae_setting_about_privacy(): StringResource =
    StringResource(R.string.trae_setting_about_privacy)

public fun __res_init_trae_setting_about_terms(): StringResource =
    StringResource(R.string.trae_setting_about_terms)

public fun __res_init_trae_setting_about_version(): StringResource =
    StringResource(R.string.trae_setting_about_version)

public fun __res_init_trae_setting_account(): StringResource =
    StringResource(R.string.trae_setting_account)

public fun __res_init_trae_setting_add_device_btn(): StringResource =
    StringResource(R.string.trae_setting_add_device_btn)

public fun __res_init_trae_setting_add_device_subtitle(): StringResource =
    StringResource(R.string.trae_setting_add_device_subtitle)

public fun __res_init_trae_setting_add_device_title(): StringResource =
    StringResource(R.string.trae_setting_add_device_title)

public fun __res_init_trae_setting_business_license(): StringResource =
    StringResource(R.string.trae_setting_business_license)

public fun __res_init_trae_setting_bytecloud_badge(): StringResource =
    StringResource(R.string.trae_setting_bytecloud_badge)

public fun __res_init_trae_setting_cancel(): StringResource =
    StringResource(R.string.trae_setting_cancel)

public fun __res_init_trae_setting_connectors(): StringResource =
    StringResource(R.string.trae_setting_connectors)

public fun __res_init_trae_setting_debug(): StringResource =
    StringResource(R.string.trae_setting_debug)

public fun __res_init_trae_setting_debug_ppe_env_not_set(): StringResource =
    StringResource(R.string.trae_setting_debug_ppe_env_not_set)

public fun __res_init_trae_setting_device_empty_tab_ide(): StringResource =
    StringResource(R.string.trae_setting_device_empty_tab_ide)

public fun __res_init_trae_setting_device_empty_tab_work(): StringResource =
    StringResource(R.string.trae_setting_device_empty_tab_work)

public fun __res_init_trae_setting_device_management(): StringResource =
    StringResource(R.string.trae_setting_device_management)

public fun __res_init_trae_setting_device_online(): StringResource =
    StringResource(R.string.trae_setting_device_online)

public fun __res_init_trae_setting_edit_profile(): StringResource =
    StringResource(R.string.trae_setting_edit_profile)

public fun __res_init_trae_setting_feedback(): StringResource =
    StringResource(R.string.trae_setting_feedback)

public fun __res_init_trae_setting_icp_filing(): StringResource =
    StringResource(R.string.trae_setting_icp_filing)

public fun __res_init_trae_setting_lang_chinese(): StringResource =
    StringResource(R.string.trae_setting_lang_chinese)

public fun __res_init_trae_setting_lang_english(): StringResource =
    StringResource(R.string.trae_setting_lang_english)

public fun __res_init_trae_setting_lang_japanese(): StringResource =
    StringResource(R.string.trae_setting_lang_japanese)

public fun __res_init_trae_setting_language(): StringResource =
    StringResource(R.string.trae_setting_language)

public fun __res_init_trae_setting_logout(): StringResource =
    StringResource(R.string.trae_setting_logout)

public fun __res_init_trae_setting_logout_confirm_message(): StringResource =
    StringResource(R.string.trae_setting_logout_confirm_message)

public fun __res_init_trae_setting_messages(): StringResource =
    StringResource(R.string.trae_setting_messages)

public fun __res_init_trae_setting_model_filing(): StringResource =
    StringResource(R.string.trae_setting_model_filing)

public fun __res_init_trae_setting_model_name(): StringResource =
    StringResource(R.string.trae_setting_model_name)

public fun __res_init_trae_setting_notification(): StringResource =
    StringResource(R.string.trae_setting_notification)

/**
 * This ok label is an id of its own, separate from solo_dialog_btn_confirm.
 */
public fun __res_init_trae_setting_ok(): StringResource =
    StringResource(R.string.trae_setting_ok)

public fun __res_init_trae_setting_personal_info_list(): StringResource =
    StringResource(R.string.trae_setting_personal_info_list)

public fun __res_init_trae_setting_privacy_permission(): StringResource =
    StringResource(R.string.trae_setting_privacy_permission)

public fun __res_init_trae_setting_saas_education_badge(): StringResource =
    StringResource(R.string.trae_setting_saas_education_badge)

public fun __res_init_trae_setting_saas_team_flagship_badge(): StringResource =
    StringResource(R.string.trae_setting_saas_team_flagship_badge)

public fun __res_init_trae_setting_saas_team_group_badge(): StringResource =
    StringResource(R.string.trae_setting_saas_team_group_badge)

public fun __res_init_trae_setting_share_list(): StringResource =
    StringResource(R.string.trae_setting_share_list)

public fun __res_init_trae_setting_title(): StringResource =
    StringResource(R.string.trae_setting_title)

public fun __res_init_trae_setting_update(): StringResource =
    StringResource(R.string.trae_setting_update)

public fun __res_init_trae_setting_url_copied(): StringResource =
    StringResource(R.string.trae_setting_url_copied)
