/*
 * Defines request parameter keys for authorization, two integer display-mode values and a nested
 * group of Lynx-only keys. Every member is a compile-time constant with no logic attached.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.constant

object ParamConstants {

  const val FORWARD_OPEN_ID = "forward_open_id"
  const val COMMENT_ID = "comment_id"
  const val SOURCE = "source"
  /**
   * The two flags are named after showing the navigation bar and the status bar.
   */
  const val SHOW_NAVIGATION_BAR = "show_navigation_bar"
  const val SHOW_STATUS_BAR = "show_status_bar"
  const val CUSTOM_AUTH_STYLE_ID = "custom_auth_style_id"
  const val NEED_CALLBACK = "need_callback"
  const val TOKEN = "token"
  const val AUTH_MODE = "auth_mode"
  const val AUTH_NOT_SKIP_CONFIRM = "not_skip_confirm"
  const val PRIVACY_SCOPES = "privacy_scopes"
  const val PRIVACY_AGREEMENT_TITLE = "privacy_agreement_title"
  const val ENTER_FROM = "enter_from"
  const val IS_OTHER_ACCOUNT_AUTH = "is_other_account_auth"
  const val PROTO_SHOW = "proto_show"
  const val REQUIRE_BIND_PHONE = "require_tel_num_bind"
  const val PRIVACY_AGREEMENT_URL = "privacy_agreement_url"
  const val AGREEMENT_ID = "agreement_id"

  /**
   * A single key, open_extra, kept apart from the flag and scope keys.
   */
  const val OPEN_EXTRA = "open_extra"

  /**
   * Key for the switch-account dialog flag, with a separate key for the after-switch event name.
   */
  const val EXTRA_AUTH_SHOW_SWITCH_ACCOUNT_DIALOG = "show_switch_account_dialog"

  const val OPENPLATFORM_AFTER_SWITCH_ACCOUNT = "openplatform_after_switch_account"

  // 内部定义的授权弹窗展示方式
  const val AUTH_MODE_DEFAULT = 0
  /**
   * Only the values 0 and 1 are defined, with 0 as the default.
   */
  const val AUTH_MODE_HALF = 1

  // 这个参数只给Lynx授权使用
  object LynxParam {
    /**
     * Scope keys are split into optional checked, optional unchecked and required groups.
     */
    const val OPTIONAL_CHECKED_SCOPES = "optional_checked_scopes"
    const val OPTIONAL_UNCHECKED_SCOPES = "optional_unchecked_scopes"
    const val REQUIRED_SCOPES = "required_scopes"
    const val GROUP = "group"
    const val HOST_APP_ID = "host_app_id"
    const val APP_IDENTITY = "app_identity"
    const val IS_SDK_AWEME_AUTH = "is_sdk_aweme_auth"
    const val SIGNATURE = "signature"
  }
}
