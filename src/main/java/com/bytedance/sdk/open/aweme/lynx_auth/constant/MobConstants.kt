/*
 * Defines string constants for labelling authorization events and their parameters. Top-level
 * fields hold general keys and method values, VALUE holds a fixed value, PARAM holds parameter
 * keys and Event holds event names. Nothing is computed, and every member is a compile-time
 * constant.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.constant

object MobConstants {

  const val LAUNCH_METHOD = "launch_method"
  const val ENTER_METHOD = "enter_method"
  const val ENTER_FROM_AUTHORIZE = "authorize"
  const val AUTH_METHOD = "auth_method"
  /**
   * These four values share the auth_ prefix and differ only in their suffix.
   */
  const val AUTH_SDK_TYPE = "auth_sdk"
  const val AUTH_SCHEMA_TYPE = "auth_schema"
  const val AUTH_QRCODE_TYPE = "auth_scan_qrcode"
  const val AUTH_JSB_TYPE = "auth_jsb"
  const val CLIENT_KEY = "client_key"
  /**
   * Keys for carrying failure details as a code and a message.
   */
  const val ERROR_CODE = "error_code"
  const val ERROR_MSG = "error_msg"

  const val AWEME_AUTH_TRIGGER = "aweme_auth_trigger"

  object VALUE {
    const val UC_LOGIN = "uc_login"
  }

  /**
   * ENTER_METHOD and CLIENT_KEY here have the same strings as the top-level fields of the same
   * names, so either reference yields an identical key.
   */
  object PARAM {
    const val ENTER_METHOD = "enter_method"
    const val CLIENT_KEY = "client_key"
    const val CLIENT_NAME = "client_name"
    const val IS_MICRO_GAME = "is_micro_game"
    const val SDK_VERSION = "sdk_version"
    const val IS_NORMAL_END = "is_normal_end"
    const val IS_LOCAL_PKG = "is_local_pkg"
    /**
     * The keys ending in _DURATION or _TIMESTAMP name timing values, and the rest name flags or
     * identifiers.
     */
    const val REQUEST_AUTHINFO_DURATION = "request_authInfo_duration"
    const val REQUEST_PASSPORT_AUTH_DURATION = "request_passport_auth_duration"
    const val REQUEST_CONFIRM_QRCODE_DURATION = "request_confirm_qrcode_duration"
    const val REQUEST_SCAN_QRCODE_DURATION = "request_scan_qrcode_duration"
    const val IS_COLD_START = "is_cold_start"
    const val OPEN_SDK_START_TIMESTAMP = "open_sdk_start_timestamp"
    const val OPEN_SDK_LAUNCH_DURATION = "open_sdk_launch_duration"
    const val OPEN_SDK_AUTH_DURATION = "open_sdk_auth_duration"
    const val OPEN_SDK_IN_APP_START_TIMESTAMP = "open_sdk_in_app_start_timestamp"
    const val OPEN_SDK_AUTH_IN_APP_DURATION = "open_sdk_auth_in_app_duration"
    const val OPEN_SDK_AUTH_COMPLETION = "open_sdk_auth_completion"
    const val IS_SKIP_ALL = "is_skip_all"
    const val PANEL_TYPE = "panel_type"
    const val CLICK_POSITION = "click_position"
    const val PARAMS_FOR_SPECIAL = "params_for_special"
    const val RISK_TYPE = "risk_type"
    const val TOTAL_UI_DURATION = "total_ui_duration"
    const val TOTAL_LOGIN_DURATION = "total_login_duration"
    const val STAGES = "stages"
    const val AUTH_SOURCE = "auth_source"
    const val AUTH_INFO_ALL = "auth_info_all"
    const val STATUS = "status"
    const val AUTH_ID = "auth_id"
    /**
     * IS_OTHER_ACCOUNT_AUTH uses the same string as ParamConstants.IS_OTHER_ACCOUNT_AUTH.
     */
    const val IS_LYNX_AUTH = "is_lynx_auth"
    const val IS_OTHER_ACCOUNT_AUTH = "is_other_account_auth"
    const val STAGES_TIMESTAMP = "stages_timestamp"

    const val IS_BDP_UNION_OP_AUTH = "is_bdp_union_op_auth"

    /** lynx 授权*/
    const val OPEN_LYNX_AUTH_DURATION = "open_lynx_auth_duration"
  }

  /**
   * Event names, as distinct from the parameter keys in PARAM.
   */
  object Event {
    /** 开始oauth，点击授权登陆 push */
    const val AWEME_AUTH_ACTION = "aweme_auth_action"

    /** 展示安全登录提示页 show */
    const val AWEME_AUTH_RISK_PUSH_SHOW = "aweme_auth_risk_push_show"

    /** 点击按钮 click */
    const val AWEME_AUTH_RISK_PUSH_CLICK = "aweme_auth_risk_push_click"
  }
}
