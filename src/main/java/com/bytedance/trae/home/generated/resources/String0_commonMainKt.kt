/*
 * Publishes a fixed set of string keys on Res.string, so UI code can write Res.string.<key> to
 * name a piece of text. Each entry is a read-only extension property whose getter returns the
 * member of CommonMainString0 that has exactly the same name. The property has no backing field,
 * so it stores nothing and every read goes through that member. A StringResource is only a key:
 * Compose's stringResource() or getString() turns it into text for the current locale when it is
 * called. Entries are in sorted key order, and each key name appears on both sides of its getter,
 * so the two must be renamed together.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * The four automation_ keys come before all cmp_ keys because the entries are sorted by name, not
 * grouped by screen. A new key should go in its sorted place so entries with the same prefix stay
 * together.
 */
public val Res.string.automation_create_from_template: StringResource get() = CommonMainString0.automation_create_from_template

/**
 * Every getter has the same shape: the receiver is the type of Res.string, so the property can
 * only be reached as Res.string.<key>. It cannot be reached from any other object, and it adds no
 * state to Res.
 */
public val Res.string.automation_create_manually: StringResource get() = CommonMainString0.automation_create_manually

public val Res.string.automation_create_via_chat: StringResource get() = CommonMainString0.automation_create_via_chat

/**
 * Renaming a property here breaks every caller that uses the old name. Renaming only the
 * CommonMainString0 member without changing the right-hand side here stops the getter from
 * compiling, so the mismatch shows up at build time rather than at run time.
 */
public val Res.string.automation_prefill: StringResource get() = CommonMainString0.automation_prefill

/**
 * The cmp_automation_ run starts here and is the largest group in the file. Like the rest of the
 * file it is sorted alphabetically, so related keys sit together only when they share a prefix.
 */
public val Res.string.cmp_automation_auto_model: StringResource get() = CommonMainString0.cmp_automation_auto_model

public val Res.string.cmp_automation_branch: StringResource get() = CommonMainString0.cmp_automation_branch

public val Res.string.cmp_automation_cancel: StringResource get() = CommonMainString0.cmp_automation_cancel

public val Res.string.cmp_automation_cloud: StringResource get() = CommonMainString0.cmp_automation_cloud

public val Res.string.cmp_automation_code: StringResource get() = CommonMainString0.cmp_automation_code

/**
 * create_failed and create_success are two separate keys that resolve independently. Removing or
 * changing one has no effect on the other, and each needs its own matching member in
 * CommonMainString0.
 */
public val Res.string.cmp_automation_create_failed: StringResource get() = CommonMainString0.cmp_automation_create_failed

public val Res.string.cmp_automation_create_success: StringResource get() = CommonMainString0.cmp_automation_create_success

public val Res.string.cmp_automation_custom_schedule: StringResource get() = CommonMainString0.cmp_automation_custom_schedule

public val Res.string.cmp_automation_daily: StringResource get() = CommonMainString0.cmp_automation_daily

/**
 * The four delete keys (delete, delete_failed, delete_message, delete_title) are adjacent only
 * because of the sort. Nothing here links them, so a caller that builds a dialog must pick each
 * one by name.
 */
public val Res.string.cmp_automation_delete: StringResource get() = CommonMainString0.cmp_automation_delete

public val Res.string.cmp_automation_delete_failed: StringResource get() = CommonMainString0.cmp_automation_delete_failed

public val Res.string.cmp_automation_delete_message: StringResource get() = CommonMainString0.cmp_automation_delete_message

public val Res.string.cmp_automation_delete_title: StringResource get() = CommonMainString0.cmp_automation_delete_title

public val Res.string.cmp_automation_edit: StringResource get() = CommonMainString0.cmp_automation_edit

public val Res.string.cmp_automation_empty_description: StringResource get() = CommonMainString0.cmp_automation_empty_description

public val Res.string.cmp_automation_empty_title: StringResource get() = CommonMainString0.cmp_automation_empty_title

/**
 * The StringResource type carries no record of format arguments. If the text behind every_days,
 * every_hours or every_minutes has placeholders, the caller must pass the values through the
 * formatArgs overload of stringResource() or getString(); the compiler does not check their
 * number.
 */
public val Res.string.cmp_automation_every_days: StringResource get() = CommonMainString0.cmp_automation_every_days

/**
 * every_days and every_days_without_time are distinct keys, not one key with an option. Choosing
 * between them is the caller's job, because a getter here always returns the same member.
 */
public val Res.string.cmp_automation_every_days_without_time: StringResource get() = CommonMainString0.cmp_automation_every_days_without_time

public val Res.string.cmp_automation_every_hours: StringResource get() = CommonMainString0.cmp_automation_every_hours

public val Res.string.cmp_automation_every_minutes: StringResource get() = CommonMainString0.cmp_automation_every_minutes

/**
 * The execution_failure_ keys begin here. In sorted order, confirm and title fall among the reason
 * keys rather than at the edges, so the file's position says nothing about which text is a heading
 * or a button.
 */
public val Res.string.cmp_automation_execution_failure_confirm: StringResource get() = CommonMainString0.cmp_automation_execution_failure_confirm

public val Res.string.cmp_automation_execution_failure_daily_limit_reached: StringResource get() = CommonMainString0.cmp_automation_execution_failure_daily_limit_reached

public val Res.string.cmp_automation_execution_failure_execution_timeout: StringResource get() = CommonMainString0.cmp_automation_execution_failure_execution_timeout

public val Res.string.cmp_automation_execution_failure_model_error: StringResource get() = CommonMainString0.cmp_automation_execution_failure_model_error

public val Res.string.cmp_automation_execution_failure_no_entitlement: StringResource get() = CommonMainString0.cmp_automation_execution_failure_no_entitlement

public val Res.string.cmp_automation_execution_failure_not_in_activity_time: StringResource get() = CommonMainString0.cmp_automation_execution_failure_not_in_activity_time

/**
 * parallel_limited and its five suffixed variants (exhausted, first, superseded, timeout,
 * token_expired) sort directly after it. token_expired also exists without the parallel_limited
 * prefix, so these are two different keys and a caller must name the one it means.
 */
public val Res.string.cmp_automation_execution_failure_parallel_limited: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited

public val Res.string.cmp_automation_execution_failure_parallel_limited_exhausted: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited_exhausted

public val Res.string.cmp_automation_execution_failure_parallel_limited_first: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited_first

public val Res.string.cmp_automation_execution_failure_parallel_limited_superseded: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited_superseded

public val Res.string.cmp_automation_execution_failure_parallel_limited_timeout: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited_timeout

public val Res.string.cmp_automation_execution_failure_parallel_limited_token_expired: StringResource get() = CommonMainString0.cmp_automation_execution_failure_parallel_limited_token_expired

/**
 * prompt_too_long appears both here under execution_failure_ and later as
 * cmp_automation_prompt_too_long. They are separate properties backed by separate members, so
 * editing one text leaves the other unchanged.
 */
public val Res.string.cmp_automation_execution_failure_prompt_too_long: StringResource get() = CommonMainString0.cmp_automation_execution_failure_prompt_too_long

public val Res.string.cmp_automation_execution_failure_quota_exhausted: StringResource get() = CommonMainString0.cmp_automation_execution_failure_quota_exhausted

public val Res.string.cmp_automation_execution_failure_sandbox_failed: StringResource get() = CommonMainString0.cmp_automation_execution_failure_sandbox_failed

public val Res.string.cmp_automation_execution_failure_sensitive_content: StringResource get() = CommonMainString0.cmp_automation_execution_failure_sensitive_content

public val Res.string.cmp_automation_execution_failure_session_failed: StringResource get() = CommonMainString0.cmp_automation_execution_failure_session_failed

public val Res.string.cmp_automation_execution_failure_title: StringResource get() = CommonMainString0.cmp_automation_execution_failure_title

public val Res.string.cmp_automation_execution_failure_token_expired: StringResource get() = CommonMainString0.cmp_automation_execution_failure_token_expired

/**
 * unknown is one key among the reasons. This file has no rule that maps an unrecognised reason to
 * it, so any fallback to unknown happens in the caller.
 */
public val Res.string.cmp_automation_execution_failure_unknown: StringResource get() = CommonMainString0.cmp_automation_execution_failure_unknown

public val Res.string.cmp_automation_execution_failure_worker_offline: StringResource get() = CommonMainString0.cmp_automation_execution_failure_worker_offline

public val Res.string.cmp_automation_execution_time: StringResource get() = CommonMainString0.cmp_automation_execution_time

/**
 * The form_ keys pair names with hints, and form_name_over_limit is separate. No length limit
 * appears here; any limit that triggers that text must be enforced by the caller.
 */
public val Res.string.cmp_automation_form_name: StringResource get() = CommonMainString0.cmp_automation_form_name

public val Res.string.cmp_automation_form_name_hint: StringResource get() = CommonMainString0.cmp_automation_form_name_hint

public val Res.string.cmp_automation_form_name_over_limit: StringResource get() = CommonMainString0.cmp_automation_form_name_over_limit

public val Res.string.cmp_automation_form_prompt: StringResource get() = CommonMainString0.cmp_automation_form_prompt

public val Res.string.cmp_automation_form_prompt_hint: StringResource get() = CommonMainString0.cmp_automation_form_prompt_hint

/**
 * The history_ keys cover current, empty description and title, error, running, title and waiting.
 * Each is a standalone key; no state or ordering between them is enforced in this file.
 */
public val Res.string.cmp_automation_history_current: StringResource get() = CommonMainString0.cmp_automation_history_current

public val Res.string.cmp_automation_history_empty_description: StringResource get() = CommonMainString0.cmp_automation_history_empty_description

public val Res.string.cmp_automation_history_empty_title: StringResource get() = CommonMainString0.cmp_automation_history_empty_title

public val Res.string.cmp_automation_history_error: StringResource get() = CommonMainString0.cmp_automation_history_error

public val Res.string.cmp_automation_history_running: StringResource get() = CommonMainString0.cmp_automation_history_running

public val Res.string.cmp_automation_history_title: StringResource get() = CommonMainString0.cmp_automation_history_title

public val Res.string.cmp_automation_history_waiting: StringResource get() = CommonMainString0.cmp_automation_history_waiting

/**
 * The interval_ keys (days, every, hours, minutes) come before the repeat_ keys only because of
 * the alphabet. They are separate from the every_days, every_hours and every_minutes keys above,
 * even where the wording looks alike.
 */
public val Res.string.cmp_automation_interval_days: StringResource get() = CommonMainString0.cmp_automation_interval_days

public val Res.string.cmp_automation_interval_every: StringResource get() = CommonMainString0.cmp_automation_interval_every

public val Res.string.cmp_automation_interval_hours: StringResource get() = CommonMainString0.cmp_automation_interval_hours

public val Res.string.cmp_automation_interval_minutes: StringResource get() = CommonMainString0.cmp_automation_interval_minutes

public val Res.string.cmp_automation_load_failed: StringResource get() = CommonMainString0.cmp_automation_load_failed

public val Res.string.cmp_automation_local_management_hint: StringResource get() = CommonMainString0.cmp_automation_local_management_hint

/**
 * monthly, weekly and daily appear both as bare cmp_automation_ keys and under repeat_
 * (repeat_monthly, repeat_every_month and others). Each name resolves to its own CommonMainString0
 * member; none is an alias of another.
 */
public val Res.string.cmp_automation_monthly: StringResource get() = CommonMainString0.cmp_automation_monthly

public val Res.string.cmp_automation_prompt_too_long: StringResource get() = CommonMainString0.cmp_automation_prompt_too_long

public val Res.string.cmp_automation_repeat: StringResource get() = CommonMainString0.cmp_automation_repeat

/**
 * repeat_daily and repeat_every_day are two keys with their own members. Removing one would break
 * only the callers of that name, even if both show the same text in some locale.
 */
public val Res.string.cmp_automation_repeat_daily: StringResource get() = CommonMainString0.cmp_automation_repeat_daily

public val Res.string.cmp_automation_repeat_every_day: StringResource get() = CommonMainString0.cmp_automation_repeat_every_day

public val Res.string.cmp_automation_repeat_every_month: StringResource get() = CommonMainString0.cmp_automation_repeat_every_month

public val Res.string.cmp_automation_repeat_every_week: StringResource get() = CommonMainString0.cmp_automation_repeat_every_week

public val Res.string.cmp_automation_repeat_interval: StringResource get() = CommonMainString0.cmp_automation_repeat_interval

public val Res.string.cmp_automation_repeat_monthly: StringResource get() = CommonMainString0.cmp_automation_repeat_monthly

public val Res.string.cmp_automation_repeat_weekly: StringResource get() = CommonMainString0.cmp_automation_repeat_weekly

public val Res.string.cmp_automation_repository: StringResource get() = CommonMainString0.cmp_automation_repository

/**
 * The run_ keys begin here. run_now and run_started sit between the limit and permission keys
 * because of the sort, so a caller must not read the file order as the order of a run's steps.
 */
public val Res.string.cmp_automation_run_daily_limit: StringResource get() = CommonMainString0.cmp_automation_run_daily_limit

/**
 * The two enterprise_parallel_limit variants differ only in their suffix. A getter always returns
 * one fixed member, so choosing between flagship and team depends on the caller's own data.
 */
public val Res.string.cmp_automation_run_enterprise_parallel_limit_flagship: StringResource get() = CommonMainString0.cmp_automation_run_enterprise_parallel_limit_flagship

public val Res.string.cmp_automation_run_enterprise_parallel_limit_team: StringResource get() = CommonMainString0.cmp_automation_run_enterprise_parallel_limit_team

public val Res.string.cmp_automation_run_failed: StringResource get() = CommonMainString0.cmp_automation_run_failed

public val Res.string.cmp_automation_run_no_access: StringResource get() = CommonMainString0.cmp_automation_run_no_access

public val Res.string.cmp_automation_run_not_in_activity_time: StringResource get() = CommonMainString0.cmp_automation_run_not_in_activity_time

public val Res.string.cmp_automation_run_now: StringResource get() = CommonMainString0.cmp_automation_run_now

public val Res.string.cmp_automation_run_parallel_limit: StringResource get() = CommonMainString0.cmp_automation_run_parallel_limit

public val Res.string.cmp_automation_run_risk_account_logout: StringResource get() = CommonMainString0.cmp_automation_run_risk_account_logout

public val Res.string.cmp_automation_run_started: StringResource get() = CommonMainString0.cmp_automation_run_started

public val Res.string.cmp_automation_run_triggering: StringResource get() = CommonMainString0.cmp_automation_run_triggering

public val Res.string.cmp_automation_schedule_unavailable: StringResource get() = CommonMainString0.cmp_automation_schedule_unavailable

public val Res.string.cmp_automation_template_sheet_title: StringResource get() = CommonMainString0.cmp_automation_template_sheet_title

public val Res.string.cmp_automation_time: StringResource get() = CommonMainString0.cmp_automation_time

/**
 * toggle_disabling, toggle_enabling and toggle_failed are three independent keys. Nothing here
 * ties a toggle state to a key; the mapping lives wherever the getters are read.
 */
public val Res.string.cmp_automation_toggle_disabling: StringResource get() = CommonMainString0.cmp_automation_toggle_disabling

public val Res.string.cmp_automation_toggle_enabling: StringResource get() = CommonMainString0.cmp_automation_toggle_enabling

public val Res.string.cmp_automation_toggle_failed: StringResource get() = CommonMainString0.cmp_automation_toggle_failed

/**
 * The weekday keys are in alphabetical order (fri, mon, sat, …), not calendar order, and separator
 * falls between sat and the short_ forms. Any list of days must be built in the caller in the
 * order it needs; extension properties cannot be iterated.
 */
public val Res.string.cmp_automation_weekday_fri: StringResource get() = CommonMainString0.cmp_automation_weekday_fri

public val Res.string.cmp_automation_weekday_mon: StringResource get() = CommonMainString0.cmp_automation_weekday_mon

public val Res.string.cmp_automation_weekday_sat: StringResource get() = CommonMainString0.cmp_automation_weekday_sat

public val Res.string.cmp_automation_weekday_separator: StringResource get() = CommonMainString0.cmp_automation_weekday_separator

/**
 * Each day has a full key and a short_ key. All seven short_ forms follow in alphabetical order,
 * and both forms must exist for a day or that property will not compile.
 */
public val Res.string.cmp_automation_weekday_short_fri: StringResource get() = CommonMainString0.cmp_automation_weekday_short_fri

public val Res.string.cmp_automation_weekday_short_mon: StringResource get() = CommonMainString0.cmp_automation_weekday_short_mon

public val Res.string.cmp_automation_weekday_short_sat: StringResource get() = CommonMainString0.cmp_automation_weekday_short_sat

public val Res.string.cmp_automation_weekday_short_sun: StringResource get() = CommonMainString0.cmp_automation_weekday_short_sun

public val Res.string.cmp_automation_weekday_short_thu: StringResource get() = CommonMainString0.cmp_automation_weekday_short_thu

public val Res.string.cmp_automation_weekday_short_tue: StringResource get() = CommonMainString0.cmp_automation_weekday_short_tue

public val Res.string.cmp_automation_weekday_short_wed: StringResource get() = CommonMainString0.cmp_automation_weekday_short_wed

public val Res.string.cmp_automation_weekday_sun: StringResource get() = CommonMainString0.cmp_automation_weekday_sun

public val Res.string.cmp_automation_weekday_thu: StringResource get() = CommonMainString0.cmp_automation_weekday_thu

public val Res.string.cmp_automation_weekday_tue: StringResource get() = CommonMainString0.cmp_automation_weekday_tue

public val Res.string.cmp_automation_weekday_wed: StringResource get() = CommonMainString0.cmp_automation_weekday_wed

/**
 * weekly and weekly_single come right after the weekday keys, and work closes the cmp_automation_
 * group.
 */
public val Res.string.cmp_automation_weekly: StringResource get() = CommonMainString0.cmp_automation_weekly

public val Res.string.cmp_automation_weekly_single: StringResource get() = CommonMainString0.cmp_automation_weekly_single

public val Res.string.cmp_automation_work: StringResource get() = CommonMainString0.cmp_automation_work

/**
 * The device_management_ guide keys are uneven: step1 has one key, while step2 and step3 each have
 * an ide_ and a work_ variant. A caller that shows steps by tab must use step1 for both tabs.
 */
public val Res.string.cmp_device_management_guide_ide_step2: StringResource get() = CommonMainString0.cmp_device_management_guide_ide_step2

public val Res.string.cmp_device_management_guide_ide_step3: StringResource get() = CommonMainString0.cmp_device_management_guide_ide_step3

public val Res.string.cmp_device_management_guide_step1: StringResource get() = CommonMainString0.cmp_device_management_guide_step1

public val Res.string.cmp_device_management_guide_work_step2: StringResource get() = CommonMainString0.cmp_device_management_guide_work_step2

public val Res.string.cmp_device_management_guide_work_step3: StringResource get() = CommonMainString0.cmp_device_management_guide_work_step3

public val Res.string.cmp_device_management_ide_title: StringResource get() = CommonMainString0.cmp_device_management_ide_title

/**
 * offline and online here are device_management_ keys. A separate setting_device_online key
 * appears further down, and it resolves to a different member even though its name is similar.
 */
public val Res.string.cmp_device_management_offline: StringResource get() = CommonMainString0.cmp_device_management_offline

public val Res.string.cmp_device_management_online: StringResource get() = CommonMainString0.cmp_device_management_online

public val Res.string.cmp_device_management_work_title: StringResource get() = CommonMainString0.cmp_device_management_work_title

/**
 * The my_space_ keys begin here and cover sources, view modes, pinning, sharing, search and empty
 * or failure states. Pin and unpin each have a key here, and there are separate toast keys under
 * the solo_ prefix.
 */
public val Res.string.cmp_my_space_cloud: StringResource get() = CommonMainString0.cmp_my_space_cloud

public val Res.string.cmp_my_space_connect_feishu: StringResource get() = CommonMainString0.cmp_my_space_connect_feishu

public val Res.string.cmp_my_space_copy_link: StringResource get() = CommonMainString0.cmp_my_space_copy_link

public val Res.string.cmp_my_space_empty: StringResource get() = CommonMainString0.cmp_my_space_empty

public val Res.string.cmp_my_space_feishu: StringResource get() = CommonMainString0.cmp_my_space_feishu

public val Res.string.cmp_my_space_feishu_link_unavailable: StringResource get() = CommonMainString0.cmp_my_space_feishu_link_unavailable

public val Res.string.cmp_my_space_feishu_no_permission: StringResource get() = CommonMainString0.cmp_my_space_feishu_no_permission

/**
 * grid_view, list_view and view_mode are separate keys. No default view is implied by their order.
 */
public val Res.string.cmp_my_space_grid_view: StringResource get() = CommonMainString0.cmp_my_space_grid_view

public val Res.string.cmp_my_space_lark: StringResource get() = CommonMainString0.cmp_my_space_lark

public val Res.string.cmp_my_space_lark_auth_body: StringResource get() = CommonMainString0.cmp_my_space_lark_auth_body

public val Res.string.cmp_my_space_lark_auth_title: StringResource get() = CommonMainString0.cmp_my_space_lark_auth_title

public val Res.string.cmp_my_space_library: StringResource get() = CommonMainString0.cmp_my_space_library

public val Res.string.cmp_my_space_list_view: StringResource get() = CommonMainString0.cmp_my_space_list_view

public val Res.string.cmp_my_space_load_failed: StringResource get() = CommonMainString0.cmp_my_space_load_failed

public val Res.string.cmp_my_space_open_in_task: StringResource get() = CommonMainString0.cmp_my_space_open_in_task

public val Res.string.cmp_my_space_pc: StringResource get() = CommonMainString0.cmp_my_space_pc

public val Res.string.cmp_my_space_pin: StringResource get() = CommonMainString0.cmp_my_space_pin

public val Res.string.cmp_my_space_pinned: StringResource get() = CommonMainString0.cmp_my_space_pinned

public val Res.string.cmp_my_space_search: StringResource get() = CommonMainString0.cmp_my_space_search

public val Res.string.cmp_my_space_search_cloud_hint: StringResource get() = CommonMainString0.cmp_my_space_search_cloud_hint

/**
 * search_empty_format has "format" in its name. Since StringResource does not record arguments, if
 * its text has placeholders the caller must pass matching values to stringResource() or
 * getString(); a missing value is not caught at compile time.
 */
public val Res.string.cmp_my_space_search_empty_format: StringResource get() = CommonMainString0.cmp_my_space_search_empty_format

public val Res.string.cmp_my_space_search_service_hint: StringResource get() = CommonMainString0.cmp_my_space_search_service_hint

public val Res.string.cmp_my_space_share: StringResource get() = CommonMainString0.cmp_my_space_share

public val Res.string.cmp_my_space_share_failed: StringResource get() = CommonMainString0.cmp_my_space_share_failed

public val Res.string.cmp_my_space_start_new_chat: StringResource get() = CommonMainString0.cmp_my_space_start_new_chat

public val Res.string.cmp_my_space_title: StringResource get() = CommonMainString0.cmp_my_space_title

public val Res.string.cmp_my_space_unpin: StringResource get() = CommonMainString0.cmp_my_space_unpin

/**
 * untitled_document is a plain key. Any check for a blank title that leads to showing it is done
 * by the caller.
 */
public val Res.string.cmp_my_space_untitled_document: StringResource get() = CommonMainString0.cmp_my_space_untitled_document

public val Res.string.cmp_my_space_view_mode: StringResource get() = CommonMainString0.cmp_my_space_view_mode

/**
 * This block holds setting keys with the cmp_ prefix (bonus, points, subscribe, theme and its
 * variants, upgrade, usage). It is kept apart from the later setting keys without that prefix only
 * by sorting, so both blocks must be searched when looking for a setting string.
 */
public val Res.string.cmp_trae_setting_bonus: StringResource get() = CommonMainString0.cmp_trae_setting_bonus

public val Res.string.cmp_trae_setting_points: StringResource get() = CommonMainString0.cmp_trae_setting_points

public val Res.string.cmp_trae_setting_subscribe: StringResource get() = CommonMainString0.cmp_trae_setting_subscribe

/**
 * theme is followed by theme_dark, theme_light and theme_system. Each maps one-to-one to its own
 * member, and nothing here links a theme value to a key.
 */
public val Res.string.cmp_trae_setting_theme: StringResource get() = CommonMainString0.cmp_trae_setting_theme

public val Res.string.cmp_trae_setting_theme_dark: StringResource get() = CommonMainString0.cmp_trae_setting_theme_dark

public val Res.string.cmp_trae_setting_theme_light: StringResource get() = CommonMainString0.cmp_trae_setting_theme_light

public val Res.string.cmp_trae_setting_theme_system: StringResource get() = CommonMainString0.cmp_trae_setting_theme_system

public val Res.string.cmp_trae_setting_upgrade: StringResource get() = CommonMainString0.cmp_trae_setting_upgrade

public val Res.string.cmp_trae_setting_usage: StringResource get() = CommonMainString0.cmp_trae_setting_usage

public val Res.string.cmp_trae_setting_usage_price: StringResource get() = CommonMainString0.cmp_trae_setting_usage_price

/**
 * The solo_ keys group context-menu labels, device delete and rename dialog texts, generic dialog
 * buttons and pin or unpin toasts. The dialog buttons (cancel, confirm, delete) are separate from
 * cmp_automation_cancel and setting_cancel.
 */
public val Res.string.solo_context_menu_delete: StringResource get() = CommonMainString0.solo_context_menu_delete

public val Res.string.solo_context_menu_rename: StringResource get() = CommonMainString0.solo_context_menu_rename

public val Res.string.solo_device_delete_dialog_message: StringResource get() = CommonMainString0.solo_device_delete_dialog_message

public val Res.string.solo_device_delete_dialog_title: StringResource get() = CommonMainString0.solo_device_delete_dialog_title

public val Res.string.solo_device_dialog_rename_title: StringResource get() = CommonMainString0.solo_device_dialog_rename_title

public val Res.string.solo_dialog_btn_cancel: StringResource get() = CommonMainString0.solo_dialog_btn_cancel

public val Res.string.solo_dialog_btn_confirm: StringResource get() = CommonMainString0.solo_dialog_btn_confirm

public val Res.string.solo_dialog_btn_delete: StringResource get() = CommonMainString0.solo_dialog_btn_delete

/**
 * The pin and unpin toasts come as success and failure pairs. All four are independent keys.
 */
public val Res.string.solo_toast_pin_failed: StringResource get() = CommonMainString0.solo_toast_pin_failed

public val Res.string.solo_toast_pin_success: StringResource get() = CommonMainString0.solo_toast_pin_success

public val Res.string.solo_toast_unpin_failed: StringResource get() = CommonMainString0.solo_toast_unpin_failed

public val Res.string.solo_toast_unpin_success: StringResource get() = CommonMainString0.solo_toast_unpin_success

public val Res.string.trae_device_target_select_title: StringResource get() = CommonMainString0.trae_device_target_select_title

/**
 * The feedback_ keys begin here. type is a heading key, and its five type_ variants (account, bug,
 * crash, other, suggestion) follow in alphabetical order rather than in any display order.
 */
public val Res.string.trae_feedback_add_attachment: StringResource get() = CommonMainString0.trae_feedback_add_attachment

public val Res.string.trae_feedback_contact_description: StringResource get() = CommonMainString0.trae_feedback_contact_description

public val Res.string.trae_feedback_contact_hint: StringResource get() = CommonMainString0.trae_feedback_contact_hint

public val Res.string.trae_feedback_contact_title: StringResource get() = CommonMainString0.trae_feedback_contact_title

public val Res.string.trae_feedback_description: StringResource get() = CommonMainString0.trae_feedback_description

public val Res.string.trae_feedback_description_hint: StringResource get() = CommonMainString0.trae_feedback_description_hint

public val Res.string.trae_feedback_submit: StringResource get() = CommonMainString0.trae_feedback_submit

/**
 * submit_failure and submit_success are two separate keys. The caller picks one from the submit
 * outcome, because a getter cannot depend on any state.
 */
public val Res.string.trae_feedback_submit_failure: StringResource get() = CommonMainString0.trae_feedback_submit_failure

public val Res.string.trae_feedback_submit_success: StringResource get() = CommonMainString0.trae_feedback_submit_success

public val Res.string.trae_feedback_type: StringResource get() = CommonMainString0.trae_feedback_type

public val Res.string.trae_feedback_type_account: StringResource get() = CommonMainString0.trae_feedback_type_account

public val Res.string.trae_feedback_type_bug: StringResource get() = CommonMainString0.trae_feedback_type_bug

public val Res.string.trae_feedback_type_crash: StringResource get() = CommonMainString0.trae_feedback_type_crash

public val Res.string.trae_feedback_type_other: StringResource get() = CommonMainString0.trae_feedback_type_other

public val Res.string.trae_feedback_type_suggestion: StringResource get() = CommonMainString0.trae_feedback_type_suggestion

/**
 * The setting_about_ keys sort ahead of the other setting_ keys. about_icp_filing and the later
 * setting_icp_filing are distinct properties with their own members.
 */
public val Res.string.trae_setting_about: StringResource get() = CommonMainString0.trae_setting_about

public val Res.string.trae_setting_about_community: StringResource get() = CommonMainString0.trae_setting_about_community

public val Res.string.trae_setting_about_contact: StringResource get() = CommonMainString0.trae_setting_about_contact

public val Res.string.trae_setting_about_help: StringResource get() = CommonMainString0.trae_setting_about_help

public val Res.string.trae_setting_about_icp_filing: StringResource get() = CommonMainString0.trae_setting_about_icp_filing

public val Res.string.trae_setting_about_opensource: StringResource get() = CommonMainString0.trae_setting_about_opensource

public val Res.string.trae_setting_about_permission_usage: StringResource get() = CommonMainString0.trae_setting_about_permission_usage

public val Res.string.trae_setting_about_privacy: StringResource get() = CommonMainString0.trae_setting_about_privacy

public val Res.string.trae_setting_about_terms: StringResource get() = CommonMainString0.trae_setting_about_terms

public val Res.string.trae_setting_about_version: StringResource get() = CommonMainString0.trae_setting_about_version

/**
 * The rest of the setting_ keys run to the end of the file, in sorted order, so account, device,
 * language, logout and profile entries are mixed together.
 */
public val Res.string.trae_setting_account: StringResource get() = CommonMainString0.trae_setting_account

public val Res.string.trae_setting_add_device_btn: StringResource get() = CommonMainString0.trae_setting_add_device_btn

public val Res.string.trae_setting_add_device_subtitle: StringResource get() = CommonMainString0.trae_setting_add_device_subtitle

public val Res.string.trae_setting_add_device_title: StringResource get() = CommonMainString0.trae_setting_add_device_title

public val Res.string.trae_setting_business_license: StringResource get() = CommonMainString0.trae_setting_business_license

public val Res.string.trae_setting_bytecloud_badge: StringResource get() = CommonMainString0.trae_setting_bytecloud_badge

public val Res.string.trae_setting_cancel: StringResource get() = CommonMainString0.trae_setting_cancel

public val Res.string.trae_setting_connectors: StringResource get() = CommonMainString0.trae_setting_connectors

public val Res.string.trae_setting_debug: StringResource get() = CommonMainString0.trae_setting_debug

/**
 * debug_ppe_env_not_set is the only key here with a debug_ sub-prefix besides debug itself. Like
 * every other entry, it is always reachable through Res.string, because nothing in this file
 * restricts it to any build.
 */
public val Res.string.trae_setting_debug_ppe_env_not_set: StringResource get() = CommonMainString0.trae_setting_debug_ppe_env_not_set

public val Res.string.trae_setting_device_empty_tab_ide: StringResource get() = CommonMainString0.trae_setting_device_empty_tab_ide

public val Res.string.trae_setting_device_empty_tab_work: StringResource get() = CommonMainString0.trae_setting_device_empty_tab_work

public val Res.string.trae_setting_device_management: StringResource get() = CommonMainString0.trae_setting_device_management

public val Res.string.trae_setting_device_online: StringResource get() = CommonMainString0.trae_setting_device_online

public val Res.string.trae_setting_edit_profile: StringResource get() = CommonMainString0.trae_setting_edit_profile

public val Res.string.trae_setting_feedback: StringResource get() = CommonMainString0.trae_setting_feedback

public val Res.string.trae_setting_icp_filing: StringResource get() = CommonMainString0.trae_setting_icp_filing

/**
 * The three language keys (chinese, english, japanese) name choices. Each key is a StringResource
 * whose text is still looked up for the current locale, so how a language name reads depends on
 * the active locale.
 */
public val Res.string.trae_setting_lang_chinese: StringResource get() = CommonMainString0.trae_setting_lang_chinese

public val Res.string.trae_setting_lang_english: StringResource get() = CommonMainString0.trae_setting_lang_english

public val Res.string.trae_setting_lang_japanese: StringResource get() = CommonMainString0.trae_setting_lang_japanese

public val Res.string.trae_setting_language: StringResource get() = CommonMainString0.trae_setting_language

public val Res.string.trae_setting_logout: StringResource get() = CommonMainString0.trae_setting_logout

/**
 * logout_confirm_message is separate from logout. A confirmation dialog needs both, plus a button
 * key such as ok or cancel from this block.
 */
public val Res.string.trae_setting_logout_confirm_message: StringResource get() = CommonMainString0.trae_setting_logout_confirm_message

public val Res.string.trae_setting_messages: StringResource get() = CommonMainString0.trae_setting_messages

public val Res.string.trae_setting_model_filing: StringResource get() = CommonMainString0.trae_setting_model_filing

public val Res.string.trae_setting_model_name: StringResource get() = CommonMainString0.trae_setting_model_name

public val Res.string.trae_setting_notification: StringResource get() = CommonMainString0.trae_setting_notification

public val Res.string.trae_setting_ok: StringResource get() = CommonMainString0.trae_setting_ok

public val Res.string.trae_setting_personal_info_list: StringResource get() = CommonMainString0.trae_setting_personal_info_list

public val Res.string.trae_setting_privacy_permission: StringResource get() = CommonMainString0.trae_setting_privacy_permission

/**
 * The three saas_ badge keys sit next to the separate bytecloud_badge key earlier in this block.
 * Which badge to show is decided by the caller.
 */
public val Res.string.trae_setting_saas_education_badge: StringResource get() = CommonMainString0.trae_setting_saas_education_badge

public val Res.string.trae_setting_saas_team_flagship_badge: StringResource get() = CommonMainString0.trae_setting_saas_team_flagship_badge

public val Res.string.trae_setting_saas_team_group_badge: StringResource get() = CommonMainString0.trae_setting_saas_team_group_badge

public val Res.string.trae_setting_share_list: StringResource get() = CommonMainString0.trae_setting_share_list

public val Res.string.trae_setting_title: StringResource get() = CommonMainString0.trae_setting_title

public val Res.string.trae_setting_update: StringResource get() = CommonMainString0.trae_setting_update

/**
 * url_copied is the last entry because of the sort. A key that sorts after it would be appended
 * here, and its CommonMainString0 member must exist with the same name.
 */
public val Res.string.trae_setting_url_copied: StringResource get() = CommonMainString0.trae_setting_url_copied
