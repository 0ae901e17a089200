/*
 * Holds a fixed catalogue of Compose Multiplatform string resource handles, each exposed as a
 * read-only property of type StringResource. The first read of a property runs its own matching
 * __res_init_ function and stores the result, and later reads of that property return the stored
 * handle. No property depends on another, and no call order is required: any entry may be read
 * first, and reading one never starts the others. A caller hands the returned StringResource to
 * the resources library's lookup functions, such as stringResource in composable code or getString
 * in suspend code, and the library picks the text for the current locale.
 */
package com.bytedance.trae.home.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * Being a Kotlin object, this is a single instance created on the first access to any member.
 * Creating it evaluates every lazy(...) call, so it allocates one Lazy holder per property, but it
 * runs none of the __res_init_ initializers. The internal modifier limits every public member here
 * to this module, so code in another module cannot reach these properties even though each is
 * declared public.
 */
internal object CommonMainString0 {
  /**
   * Every entry has the same shape: the getter forwards to a Lazy whose block calls the
   * __res_init_ function named after the property. Kotlin's default lazy mode is synchronized. If
   * two threads read the same entry for the first time, one runs the initializer while the other
   * waits, and both get the same instance. After that, each read returns the stored value and the
   * block never runs again.
   */
  public val automation_create_from_template: StringResource by 
      lazy { __res_init_automation_create_from_template() }

  /**
   * If an initializer throws, the exception goes to whoever read the property, and the Lazy stays
   * uninitialized. The next read therefore calls the same __res_init_ function again; it does not
   * replay the earlier error or cache a failure. Other entries are untouched, because each has its
   * own holder.
   */
  public val automation_create_manually: StringResource by 
      lazy { __res_init_automation_create_manually() }

  public val automation_create_via_chat: StringResource by 
      lazy { __res_init_automation_create_via_chat() }

  /**
   * Entries are kept in ascending order of name, compared character by character. That is why the
   * four names starting with automation_ come before the cmp_ block. Putting a new entry at its
   * sorted place keeps every group with a shared prefix together, so a reader can find a name by
   * scanning for its prefix.
   */
  public val automation_prefill: StringResource by 
      lazy { __res_init_automation_prefill() }

  /**
   * The cmp_automation_ entries run from here to cmp_automation_work. They are grouped only by
   * that shared prefix, and the code draws no link between any two of them, so adding, removing or
   * renaming one leaves the others unchanged. Renaming a property does not rename its __res_init_
   * counterpart, so the two names have to be changed together by hand.
   */
  public val cmp_automation_auto_model: StringResource by 
      lazy { __res_init_cmp_automation_auto_model() }

  public val cmp_automation_branch: StringResource by 
      lazy { __res_init_cmp_automation_branch() }

  public val cmp_automation_cancel: StringResource by 
      lazy { __res_init_cmp_automation_cancel() }

  public val cmp_automation_cloud: StringResource by 
      lazy { __res_init_cmp_automation_cloud() }

  public val cmp_automation_code: StringResource by 
      lazy { __res_init_cmp_automation_code() }

  public val cmp_automation_create_failed: StringResource by 
      lazy { __res_init_cmp_automation_create_failed() }

  public val cmp_automation_create_success: StringResource by 
      lazy { __res_init_cmp_automation_create_success() }

  public val cmp_automation_custom_schedule: StringResource by 
      lazy { __res_init_cmp_automation_custom_schedule() }

  public val cmp_automation_daily: StringResource by 
      lazy { __res_init_cmp_automation_daily() }

  public val cmp_automation_delete: StringResource by 
      lazy { __res_init_cmp_automation_delete() }

  public val cmp_automation_delete_failed: StringResource by 
      lazy { __res_init_cmp_automation_delete_failed() }

  public val cmp_automation_delete_message: StringResource by 
      lazy { __res_init_cmp_automation_delete_message() }

  public val cmp_automation_delete_title: StringResource by 
      lazy { __res_init_cmp_automation_delete_title() }

  /**
   * This entry is written on one line only because it fits the width. It behaves exactly like the
   * wrapped entries around it, with the same lazy holder and the same first-read initialization.
   */
  public val cmp_automation_edit: StringResource by lazy { __res_init_cmp_automation_edit() }

  public val cmp_automation_empty_description: StringResource by 
      lazy { __res_init_cmp_automation_empty_description() }

  public val cmp_automation_empty_title: StringResource by 
      lazy { __res_init_cmp_automation_empty_title() }

  /**
   * cmp_automation_every_days and cmp_automation_every_days_without_time below are separate
   * entries with separate initializers. Choosing between them is up to the caller, because nothing
   * in this object relates one to the other or falls back from one to the other.
   */
  public val cmp_automation_every_days: StringResource by 
      lazy { __res_init_cmp_automation_every_days() }

  public val cmp_automation_every_days_without_time: StringResource by 
      lazy { __res_init_cmp_automation_every_days_without_time() }

  public val cmp_automation_every_hours: StringResource by 
      lazy { __res_init_cmp_automation_every_hours() }

  public val cmp_automation_every_minutes: StringResource by 
      lazy { __res_init_cmp_automation_every_minutes() }

  /**
   * The cmp_automation_execution_failure_ entries that follow are plain properties, not a table
   * keyed by failure kind. Any mapping from a failure value to one of them has to be written where
   * they are used, because this object offers no lookup by key. For the same reason, no default is
   * returned for an unknown kind.
   */
  public val cmp_automation_execution_failure_confirm: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_confirm() }

  public val cmp_automation_execution_failure_daily_limit_reached: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_daily_limit_reached() }

  public val cmp_automation_execution_failure_execution_timeout: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_execution_timeout() }

  public val cmp_automation_execution_failure_model_error: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_model_error() }

  public val cmp_automation_execution_failure_no_entitlement: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_no_entitlement() }

  public val cmp_automation_execution_failure_not_in_activity_time: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_not_in_activity_time() }

  /**
   * cmp_automation_execution_failure_parallel_limited and its five suffixed variants below are six
   * distinct handles. The unsuffixed name sorts first, so a new variant with the same stem belongs
   * after it and before cmp_automation_execution_failure_prompt_too_long. Reading any one of the
   * six leaves the other five uninitialized.
   */
  public val cmp_automation_execution_failure_parallel_limited: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited() }

  public val cmp_automation_execution_failure_parallel_limited_exhausted: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited_exhausted() }

  public val cmp_automation_execution_failure_parallel_limited_first: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited_first() }

  public val cmp_automation_execution_failure_parallel_limited_superseded: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited_superseded() }

  public val cmp_automation_execution_failure_parallel_limited_timeout: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited_timeout() }

  public val cmp_automation_execution_failure_parallel_limited_token_expired: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_parallel_limited_token_expired() }

  public val cmp_automation_execution_failure_prompt_too_long: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_prompt_too_long() }

  public val cmp_automation_execution_failure_quota_exhausted: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_quota_exhausted() }

  public val cmp_automation_execution_failure_sandbox_failed: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_sandbox_failed() }

  public val cmp_automation_execution_failure_sensitive_content: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_sensitive_content() }

  public val cmp_automation_execution_failure_session_failed: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_session_failed() }

  /**
   * cmp_automation_execution_failure_title shares the failure stem, but it sits between
   * session_failed and token_expired only because of name order. Its position says nothing about
   * its role relative to its neighbours.
   */
  public val cmp_automation_execution_failure_title: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_title() }

  public val cmp_automation_execution_failure_token_expired: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_token_expired() }

  public val cmp_automation_execution_failure_unknown: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_unknown() }

  public val cmp_automation_execution_failure_worker_offline: StringResource by 
      lazy { __res_init_cmp_automation_execution_failure_worker_offline() }

  /**
   * cmp_automation_execution_time sorts after every execution_failure_ entry, because "t" comes
   * after "f". New execution_ names go before or after the failure run depending on the letter
   * that follows execution_.
   */
  public val cmp_automation_execution_time: StringResource by 
      lazy { __res_init_cmp_automation_execution_time() }

  /**
   * The cmp_automation_form_ entries below are independent handles. Nothing here checks a length
   * or limit for them; any such check is done by whatever code shows them.
   */
  public val cmp_automation_form_name: StringResource by 
      lazy { __res_init_cmp_automation_form_name() }

  public val cmp_automation_form_name_hint: StringResource by 
      lazy { __res_init_cmp_automation_form_name_hint() }

  public val cmp_automation_form_name_over_limit: StringResource by 
      lazy { __res_init_cmp_automation_form_name_over_limit() }

  public val cmp_automation_form_prompt: StringResource by 
      lazy { __res_init_cmp_automation_form_prompt() }

  public val cmp_automation_form_prompt_hint: StringResource by 
      lazy { __res_init_cmp_automation_form_prompt_hint() }

  public val cmp_automation_history_current: StringResource by 
      lazy { __res_init_cmp_automation_history_current() }

  public val cmp_automation_history_empty_description: StringResource by 
      lazy { __res_init_cmp_automation_history_empty_description() }

  public val cmp_automation_history_empty_title: StringResource by 
      lazy { __res_init_cmp_automation_history_empty_title() }

  public val cmp_automation_history_error: StringResource by 
      lazy { __res_init_cmp_automation_history_error() }

  public val cmp_automation_history_running: StringResource by 
      lazy { __res_init_cmp_automation_history_running() }

  public val cmp_automation_history_title: StringResource by 
      lazy { __res_init_cmp_automation_history_title() }

  public val cmp_automation_history_waiting: StringResource by 
      lazy { __res_init_cmp_automation_history_waiting() }

  /**
   * The cmp_automation_interval_ entries are four separate handles: days, every, hours and
   * minutes. Name order puts days before every and hours, so their order here does not follow the
   * order of the units.
   */
  public val cmp_automation_interval_days: StringResource by 
      lazy { __res_init_cmp_automation_interval_days() }

  public val cmp_automation_interval_every: StringResource by 
      lazy { __res_init_cmp_automation_interval_every() }

  public val cmp_automation_interval_hours: StringResource by 
      lazy { __res_init_cmp_automation_interval_hours() }

  public val cmp_automation_interval_minutes: StringResource by 
      lazy { __res_init_cmp_automation_interval_minutes() }

  public val cmp_automation_load_failed: StringResource by 
      lazy { __res_init_cmp_automation_load_failed() }

  public val cmp_automation_local_management_hint: StringResource by 
      lazy { __res_init_cmp_automation_local_management_hint() }

  public val cmp_automation_monthly: StringResource by 
      lazy { __res_init_cmp_automation_monthly() }

  /**
   * cmp_automation_prompt_too_long is a different property from
   * cmp_automation_execution_failure_prompt_too_long above. Each has its own __res_init_ function
   * and its own Lazy, so reading one never initializes or reuses the other.
   */
  public val cmp_automation_prompt_too_long: StringResource by 
      lazy { __res_init_cmp_automation_prompt_too_long() }

  /**
   * cmp_automation_repeat comes before its suffixed forms, because a name that is a prefix of
   * another sorts first. The same rule places cmp_automation_repository after every repeat_ entry,
   * since "repe" sorts before "repo".
   */
  public val cmp_automation_repeat: StringResource by 
      lazy { __res_init_cmp_automation_repeat() }

  public val cmp_automation_repeat_daily: StringResource by 
      lazy { __res_init_cmp_automation_repeat_daily() }

  public val cmp_automation_repeat_every_day: StringResource by 
      lazy { __res_init_cmp_automation_repeat_every_day() }

  public val cmp_automation_repeat_every_month: StringResource by 
      lazy { __res_init_cmp_automation_repeat_every_month() }

  public val cmp_automation_repeat_every_week: StringResource by 
      lazy { __res_init_cmp_automation_repeat_every_week() }

  public val cmp_automation_repeat_interval: StringResource by 
      lazy { __res_init_cmp_automation_repeat_interval() }

  public val cmp_automation_repeat_monthly: StringResource by 
      lazy { __res_init_cmp_automation_repeat_monthly() }

  public val cmp_automation_repeat_weekly: StringResource by 
      lazy { __res_init_cmp_automation_repeat_weekly() }

  public val cmp_automation_repository: StringResource by 
      lazy { __res_init_cmp_automation_repository() }

  /**
   * In the cmp_automation_run_ entries, run_no_access sorts ahead of run_not_in_activity_time
   * because "_" has a lower code than "t". run_not_in_activity_time sorts ahead of run_now because
   * "t" comes before "w". Keep this byte-wise comparison in mind when placing a new run_ name.
   */
  public val cmp_automation_run_daily_limit: StringResource by 
      lazy { __res_init_cmp_automation_run_daily_limit() }

  public val cmp_automation_run_enterprise_parallel_limit_flagship: StringResource by 
      lazy { __res_init_cmp_automation_run_enterprise_parallel_limit_flagship() }

  public val cmp_automation_run_enterprise_parallel_limit_team: StringResource by 
      lazy { __res_init_cmp_automation_run_enterprise_parallel_limit_team() }

  public val cmp_automation_run_failed: StringResource by 
      lazy { __res_init_cmp_automation_run_failed() }

  public val cmp_automation_run_no_access: StringResource by 
      lazy { __res_init_cmp_automation_run_no_access() }

  public val cmp_automation_run_not_in_activity_time: StringResource by 
      lazy { __res_init_cmp_automation_run_not_in_activity_time() }

  public val cmp_automation_run_now: StringResource by 
      lazy { __res_init_cmp_automation_run_now() }

  public val cmp_automation_run_parallel_limit: StringResource by 
      lazy { __res_init_cmp_automation_run_parallel_limit() }

  public val cmp_automation_run_risk_account_logout: StringResource by 
      lazy { __res_init_cmp_automation_run_risk_account_logout() }

  public val cmp_automation_run_started: StringResource by 
      lazy { __res_init_cmp_automation_run_started() }

  public val cmp_automation_run_triggering: StringResource by 
      lazy { __res_init_cmp_automation_run_triggering() }

  public val cmp_automation_schedule_unavailable: StringResource by 
      lazy { __res_init_cmp_automation_schedule_unavailable() }

  public val cmp_automation_template_sheet_title: StringResource by 
      lazy { __res_init_cmp_automation_template_sheet_title() }

  public val cmp_automation_time: StringResource by lazy { __res_init_cmp_automation_time() }

  public val cmp_automation_toggle_disabling: StringResource by 
      lazy { __res_init_cmp_automation_toggle_disabling() }

  public val cmp_automation_toggle_enabling: StringResource by 
      lazy { __res_init_cmp_automation_toggle_enabling() }

  public val cmp_automation_toggle_failed: StringResource by 
      lazy { __res_init_cmp_automation_toggle_failed() }

  /**
   * The weekday entries are separate properties in name order, not calendar order: fri, mon, sat,
   * sun, thu, tue, wed. Code that needs them in week order must put them in that order itself,
   * because this object exposes no indexed list or array.
   */
  public val cmp_automation_weekday_fri: StringResource by 
      lazy { __res_init_cmp_automation_weekday_fri() }

  public val cmp_automation_weekday_mon: StringResource by 
      lazy { __res_init_cmp_automation_weekday_mon() }

  public val cmp_automation_weekday_sat: StringResource by 
      lazy { __res_init_cmp_automation_weekday_sat() }

  /**
   * cmp_automation_weekday_separator sits between sat and the short_ forms only because "sat" <
   * "separator" < "short" in name order. It is not a weekday itself.
   */
  public val cmp_automation_weekday_separator: StringResource by 
      lazy { __res_init_cmp_automation_weekday_separator() }

  /**
   * The short weekday names form a second set of seven, separate from the seven full names around
   * it. Looking up one form never runs the other form's initializer, so the two sets can be read
   * independently.
   */
  public val cmp_automation_weekday_short_fri: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_fri() }

  public val cmp_automation_weekday_short_mon: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_mon() }

  public val cmp_automation_weekday_short_sat: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_sat() }

  public val cmp_automation_weekday_short_sun: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_sun() }

  public val cmp_automation_weekday_short_thu: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_thu() }

  public val cmp_automation_weekday_short_tue: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_tue() }

  public val cmp_automation_weekday_short_wed: StringResource by 
      lazy { __res_init_cmp_automation_weekday_short_wed() }

  public val cmp_automation_weekday_sun: StringResource by 
      lazy { __res_init_cmp_automation_weekday_sun() }

  public val cmp_automation_weekday_thu: StringResource by 
      lazy { __res_init_cmp_automation_weekday_thu() }

  public val cmp_automation_weekday_tue: StringResource by 
      lazy { __res_init_cmp_automation_weekday_tue() }

  public val cmp_automation_weekday_wed: StringResource by 
      lazy { __res_init_cmp_automation_weekday_wed() }

  /**
   * cmp_automation_weekly and cmp_automation_weekly_single are distinct entries. As with the other
   * pairs, the shorter name comes first because it is a prefix of the longer one.
   */
  public val cmp_automation_weekly: StringResource by lazy { __res_init_cmp_automation_weekly() }

  public val cmp_automation_weekly_single: StringResource by 
      lazy { __res_init_cmp_automation_weekly_single() }

  public val cmp_automation_work: StringResource by lazy { __res_init_cmp_automation_work() }

  /**
   * The step numbers in these names are sorted as text, not as steps. So guide_ide_step2 and
   * guide_ide_step3 come before guide_step1, and guide_work_step2 comes after it. Any sequence of
   * guide steps must be put together by the caller from the individual properties.
   */
  public val cmp_device_management_guide_ide_step2: StringResource by 
      lazy { __res_init_cmp_device_management_guide_ide_step2() }

  public val cmp_device_management_guide_ide_step3: StringResource by 
      lazy { __res_init_cmp_device_management_guide_ide_step3() }

  public val cmp_device_management_guide_step1: StringResource by 
      lazy { __res_init_cmp_device_management_guide_step1() }

  public val cmp_device_management_guide_work_step2: StringResource by 
      lazy { __res_init_cmp_device_management_guide_work_step2() }

  public val cmp_device_management_guide_work_step3: StringResource by 
      lazy { __res_init_cmp_device_management_guide_work_step3() }

  public val cmp_device_management_ide_title: StringResource by 
      lazy { __res_init_cmp_device_management_ide_title() }

  public val cmp_device_management_offline: StringResource by 
      lazy { __res_init_cmp_device_management_offline() }

  public val cmp_device_management_online: StringResource by 
      lazy { __res_init_cmp_device_management_online() }

  public val cmp_device_management_work_title: StringResource by 
      lazy { __res_init_cmp_device_management_work_title() }

  /**
   * The cmp_my_space_ entries run from here to cmp_my_space_view_mode. Like every group in this
   * object, they share only a prefix and an initialization pattern, with no shared state among
   * them.
   */
  public val cmp_my_space_cloud: StringResource by lazy { __res_init_cmp_my_space_cloud() }

  public val cmp_my_space_connect_feishu: StringResource by 
      lazy { __res_init_cmp_my_space_connect_feishu() }

  public val cmp_my_space_copy_link: StringResource by 
      lazy { __res_init_cmp_my_space_copy_link() }

  public val cmp_my_space_empty: StringResource by lazy { __res_init_cmp_my_space_empty() }

  public val cmp_my_space_feishu: StringResource by lazy { __res_init_cmp_my_space_feishu() }

  public val cmp_my_space_feishu_link_unavailable: StringResource by 
      lazy { __res_init_cmp_my_space_feishu_link_unavailable() }

  public val cmp_my_space_feishu_no_permission: StringResource by 
      lazy { __res_init_cmp_my_space_feishu_no_permission() }

  public val cmp_my_space_grid_view: StringResource by 
      lazy { __res_init_cmp_my_space_grid_view() }

  public val cmp_my_space_lark: StringResource by lazy { __res_init_cmp_my_space_lark() }

  public val cmp_my_space_lark_auth_body: StringResource by 
      lazy { __res_init_cmp_my_space_lark_auth_body() }

  public val cmp_my_space_lark_auth_title: StringResource by 
      lazy { __res_init_cmp_my_space_lark_auth_title() }

  public val cmp_my_space_library: StringResource by lazy { __res_init_cmp_my_space_library() }

  public val cmp_my_space_list_view: StringResource by 
      lazy { __res_init_cmp_my_space_list_view() }

  public val cmp_my_space_load_failed: StringResource by 
      lazy { __res_init_cmp_my_space_load_failed() }

  public val cmp_my_space_open_in_task: StringResource by 
      lazy { __res_init_cmp_my_space_open_in_task() }

  public val cmp_my_space_pc: StringResource by lazy { __res_init_cmp_my_space_pc() }

  public val cmp_my_space_pin: StringResource by lazy { __res_init_cmp_my_space_pin() }

  /**
   * cmp_my_space_pin and cmp_my_space_pinned are unrelated handles even though one name extends
   * the other. Each is read and cached on its own.
   */
  public val cmp_my_space_pinned: StringResource by lazy { __res_init_cmp_my_space_pinned() }

  public val cmp_my_space_search: StringResource by lazy { __res_init_cmp_my_space_search() }

  public val cmp_my_space_search_cloud_hint: StringResource by 
      lazy { __res_init_cmp_my_space_search_cloud_hint() }

  public val cmp_my_space_search_empty_format: StringResource by 
      lazy { __res_init_cmp_my_space_search_empty_format() }

  public val cmp_my_space_search_service_hint: StringResource by 
      lazy { __res_init_cmp_my_space_search_service_hint() }

  public val cmp_my_space_share: StringResource by lazy { __res_init_cmp_my_space_share() }

  public val cmp_my_space_share_failed: StringResource by 
      lazy { __res_init_cmp_my_space_share_failed() }

  public val cmp_my_space_start_new_chat: StringResource by 
      lazy { __res_init_cmp_my_space_start_new_chat() }

  public val cmp_my_space_title: StringResource by lazy { __res_init_cmp_my_space_title() }

  public val cmp_my_space_unpin: StringResource by lazy { __res_init_cmp_my_space_unpin() }

  public val cmp_my_space_untitled_document: StringResource by 
      lazy { __res_init_cmp_my_space_untitled_document() }

  public val cmp_my_space_view_mode: StringResource by 
      lazy { __res_init_cmp_my_space_view_mode() }

  public val cmp_trae_setting_bonus: StringResource by 
      lazy { __res_init_cmp_trae_setting_bonus() }

  public val cmp_trae_setting_points: StringResource by 
      lazy { __res_init_cmp_trae_setting_points() }

  public val cmp_trae_setting_subscribe: StringResource by 
      lazy { __res_init_cmp_trae_setting_subscribe() }

  /**
   * The theme heading and its dark, light and system entries are four independent handles. Nothing
   * here ties the three options to the heading or enforces that they change together.
   */
  public val cmp_trae_setting_theme: StringResource by 
      lazy { __res_init_cmp_trae_setting_theme() }

  public val cmp_trae_setting_theme_dark: StringResource by 
      lazy { __res_init_cmp_trae_setting_theme_dark() }

  public val cmp_trae_setting_theme_light: StringResource by 
      lazy { __res_init_cmp_trae_setting_theme_light() }

  public val cmp_trae_setting_theme_system: StringResource by 
      lazy { __res_init_cmp_trae_setting_theme_system() }

  public val cmp_trae_setting_upgrade: StringResource by 
      lazy { __res_init_cmp_trae_setting_upgrade() }

  public val cmp_trae_setting_usage: StringResource by 
      lazy { __res_init_cmp_trae_setting_usage() }

  public val cmp_trae_setting_usage_price: StringResource by 
      lazy { __res_init_cmp_trae_setting_usage_price() }

  /**
   * The solo_ entries start here and end at solo_toast_unpin_success. Name order places the
   * context menu, device dialog, dialog button and toast names in that sequence.
   */
  public val solo_context_menu_delete: StringResource by 
      lazy { __res_init_solo_context_menu_delete() }

  public val solo_context_menu_rename: StringResource by 
      lazy { __res_init_solo_context_menu_rename() }

  public val solo_device_delete_dialog_message: StringResource by 
      lazy { __res_init_solo_device_delete_dialog_message() }

  public val solo_device_delete_dialog_title: StringResource by 
      lazy { __res_init_solo_device_delete_dialog_title() }

  public val solo_device_dialog_rename_title: StringResource by 
      lazy { __res_init_solo_device_dialog_rename_title() }

  /**
   * The three solo_dialog_btn_ entries are separate handles. A dialog that uses them reads each
   * one, and each read initializes only that button's resource on first use.
   */
  public val solo_dialog_btn_cancel: StringResource by 
      lazy { __res_init_solo_dialog_btn_cancel() }

  public val solo_dialog_btn_confirm: StringResource by 
      lazy { __res_init_solo_dialog_btn_confirm() }

  public val solo_dialog_btn_delete: StringResource by 
      lazy { __res_init_solo_dialog_btn_delete() }

  public val solo_toast_pin_failed: StringResource by 
      lazy { __res_init_solo_toast_pin_failed() }

  public val solo_toast_pin_success: StringResource by 
      lazy { __res_init_solo_toast_pin_success() }

  public val solo_toast_unpin_failed: StringResource by 
      lazy { __res_init_solo_toast_unpin_failed() }

  public val solo_toast_unpin_success: StringResource by 
      lazy { __res_init_solo_toast_unpin_success() }

  /**
   * From here to the end of the object come the names that sort after solo_. The device target
   * entry comes first, then the feedback entries, then the setting entries.
   */
  public val trae_device_target_select_title: StringResource by 
      lazy { __res_init_trae_device_target_select_title() }

  public val trae_feedback_add_attachment: StringResource by 
      lazy { __res_init_trae_feedback_add_attachment() }

  public val trae_feedback_contact_description: StringResource by 
      lazy { __res_init_trae_feedback_contact_description() }

  public val trae_feedback_contact_hint: StringResource by 
      lazy { __res_init_trae_feedback_contact_hint() }

  public val trae_feedback_contact_title: StringResource by 
      lazy { __res_init_trae_feedback_contact_title() }

  public val trae_feedback_description: StringResource by 
      lazy { __res_init_trae_feedback_description() }

  public val trae_feedback_description_hint: StringResource by 
      lazy { __res_init_trae_feedback_description_hint() }

  public val trae_feedback_submit: StringResource by 
      lazy { __res_init_trae_feedback_submit() }

  public val trae_feedback_submit_failure: StringResource by 
      lazy { __res_init_trae_feedback_submit_failure() }

  public val trae_feedback_submit_success: StringResource by 
      lazy { __res_init_trae_feedback_submit_success() }

  /**
   * The feedback type_ entries are five separate handles (account, bug, crash, other and
   * suggestion), not an enum. A picker that offers them must list them itself and keep that list
   * up to date when one is added here.
   */
  public val trae_feedback_type: StringResource by 
      lazy { __res_init_trae_feedback_type() }

  public val trae_feedback_type_account: StringResource by 
      lazy { __res_init_trae_feedback_type_account() }

  public val trae_feedback_type_bug: StringResource by 
      lazy { __res_init_trae_feedback_type_bug() }

  public val trae_feedback_type_crash: StringResource by 
      lazy { __res_init_trae_feedback_type_crash() }

  public val trae_feedback_type_other: StringResource by 
      lazy { __res_init_trae_feedback_type_other() }

  public val trae_feedback_type_suggestion: StringResource by 
      lazy { __res_init_trae_feedback_type_suggestion() }

  /**
   * The setting about_ entries run through about_version. Each one resolves its own resource on
   * first read, independently of the plain setting entries that follow.
   */
  public val trae_setting_about: StringResource by 
      lazy { __res_init_trae_setting_about() }

  public val trae_setting_about_community: StringResource by 
      lazy { __res_init_trae_setting_about_community() }

  public val trae_setting_about_contact: StringResource by 
      lazy { __res_init_trae_setting_about_contact() }

  public val trae_setting_about_help: StringResource by 
      lazy { __res_init_trae_setting_about_help() }

  public val trae_setting_about_icp_filing: StringResource by 
      lazy { __res_init_trae_setting_about_icp_filing() }

  public val trae_setting_about_opensource: StringResource by 
      lazy { __res_init_trae_setting_about_opensource() }

  public val trae_setting_about_permission_usage: StringResource by 
      lazy { __res_init_trae_setting_about_permission_usage() }

  public val trae_setting_about_privacy: StringResource by 
      lazy { __res_init_trae_setting_about_privacy() }

  public val trae_setting_about_terms: StringResource by 
      lazy { __res_init_trae_setting_about_terms() }

  public val trae_setting_about_version: StringResource by 
      lazy { __res_init_trae_setting_about_version() }

  public val trae_setting_account: StringResource by 
      lazy { __res_init_trae_setting_account() }

  public val trae_setting_add_device_btn: StringResource by 
      lazy { __res_init_trae_setting_add_device_btn() }

  public val trae_setting_add_device_subtitle: StringResource by 
      lazy { __res_init_trae_setting_add_device_subtitle() }

  public val trae_setting_add_device_title: StringResource by 
      lazy { __res_init_trae_setting_add_device_title() }

  public val trae_setting_business_license: StringResource by 
      lazy { __res_init_trae_setting_business_license() }

  public val trae_setting_bytecloud_badge: StringResource by 
      lazy { __res_init_trae_setting_bytecloud_badge() }

  public val trae_setting_cancel: StringResource by 
      lazy { __res_init_trae_setting_cancel() }

  public val trae_setting_connectors: StringResource by 
      lazy { __res_init_trae_setting_connectors() }

  public val trae_setting_debug: StringResource by 
      lazy { __res_init_trae_setting_debug() }

  public val trae_setting_debug_ppe_env_not_set: StringResource by 
      lazy { __res_init_trae_setting_debug_ppe_env_not_set() }

  public val trae_setting_device_empty_tab_ide: StringResource by 
      lazy { __res_init_trae_setting_device_empty_tab_ide() }

  public val trae_setting_device_empty_tab_work: StringResource by 
      lazy { __res_init_trae_setting_device_empty_tab_work() }

  public val trae_setting_device_management: StringResource by 
      lazy { __res_init_trae_setting_device_management() }

  public val trae_setting_device_online: StringResource by 
      lazy { __res_init_trae_setting_device_online() }

  public val trae_setting_edit_profile: StringResource by 
      lazy { __res_init_trae_setting_edit_profile() }

  public val trae_setting_feedback: StringResource by 
      lazy { __res_init_trae_setting_feedback() }

  public val trae_setting_icp_filing: StringResource by 
      lazy { __res_init_trae_setting_icp_filing() }

  /**
   * The three lang_ entries sort before trae_setting_language because "_" has a lower code than
   * "u". The heading therefore comes after its options here, and its position does not reflect how
   * they are shown.
   */
  public val trae_setting_lang_chinese: StringResource by 
      lazy { __res_init_trae_setting_lang_chinese() }

  public val trae_setting_lang_english: StringResource by 
      lazy { __res_init_trae_setting_lang_english() }

  public val trae_setting_lang_japanese: StringResource by 
      lazy { __res_init_trae_setting_lang_japanese() }

  public val trae_setting_language: StringResource by 
      lazy { __res_init_trae_setting_language() }

  public val trae_setting_logout: StringResource by 
      lazy { __res_init_trae_setting_logout() }

  public val trae_setting_logout_confirm_message: StringResource by 
      lazy { __res_init_trae_setting_logout_confirm_message() }

  public val trae_setting_messages: StringResource by 
      lazy { __res_init_trae_setting_messages() }

  public val trae_setting_model_filing: StringResource by 
      lazy { __res_init_trae_setting_model_filing() }

  public val trae_setting_model_name: StringResource by 
      lazy { __res_init_trae_setting_model_name() }

  public val trae_setting_notification: StringResource by 
      lazy { __res_init_trae_setting_notification() }

  /**
   * This is written on one line like the other short entries. It is still a lazily initialized
   * handle, not a constant string.
   */
  public val trae_setting_ok: StringResource by lazy { __res_init_trae_setting_ok() }

  public val trae_setting_personal_info_list: StringResource by 
      lazy { __res_init_trae_setting_personal_info_list() }

  public val trae_setting_privacy_permission: StringResource by 
      lazy { __res_init_trae_setting_privacy_permission() }

  public val trae_setting_saas_education_badge: StringResource by 
      lazy { __res_init_trae_setting_saas_education_badge() }

  public val trae_setting_saas_team_flagship_badge: StringResource by 
      lazy { __res_init_trae_setting_saas_team_flagship_badge() }

  public val trae_setting_saas_team_group_badge: StringResource by 
      lazy { __res_init_trae_setting_saas_team_group_badge() }

  public val trae_setting_share_list: StringResource by 
      lazy { __res_init_trae_setting_share_list() }

  public val trae_setting_title: StringResource by lazy { __res_init_trae_setting_title() }

  public val trae_setting_update: StringResource by lazy { __res_init_trae_setting_update() }

  /**
   * This is the last entry in name order, so a name that sorts after it goes below it. Its
   * __res_init_ counterpart must exist, or the lazy block will not compile.
   */
  public val trae_setting_url_copied: StringResource by 
      lazy { __res_init_trae_setting_url_copied() }
}
