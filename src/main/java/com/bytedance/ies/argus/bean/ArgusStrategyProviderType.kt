/*
 * Kinds of strategy provider, each holding its strategy name string; some names differ from the
 * constant, as HttpsDomain maps to force_https.
 */
package com.bytedance.ies.argus.bean

enum class ArgusStrategyProviderType(val strategyName: String) {

    WebUrlListVerify("web_url_list_verify"),
    JSBAuth("jsb_auth"),
    CSRF_PROTECT("csrf_protect"),
    LynxSignVerify("lynx_sign_verify"),
    /**
     * The name reads prefetch_url_list_verify, not a white-list form.
     */
    PrefetchWhiteList("prefetch_url_list_verify"),
    TTMACHINE("ttm"),
    LynxLoadWhiteList("lynx_load_white_list"),
    MotionVerify("motion_verify"),
    HttpsDomain("force_https"),
    LynxSSRUrlVerify("lynx_ssr_url_verify"),
    WebViewCSRFUA("webview_csrf_ua"),
    UploadFileVerify("upload_file_verify"),
    LoginStateSourceVerify("login_state_source_verify"),
}
