/*
 * Wraps the extras of an incoming authorization intent and works out, on first access, the flags
 * that steer the flow: where the request came from, and whether to confirm, call back, downgrade,
 * use SSR or force native auth. Most values come from a nested extra Bundle; some are read from
 * the intent extras, or from both. Every property except useAnnieXCard is lazy, so each is
 * computed once and then fixed for the object's life. Many of them branch on source.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.param

import android.os.Bundle
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel.AUTHFROM.*
import org.json.JSONObject

class AuthParams(val authMode: Int, val intentExtras: Bundle) {
    val mCommonSdkVersion by lazy(LazyThreadSafetyMode.NONE) {
        intentExtras.getString("_aweme_params_caller_open_sdk_common_version") ?: ""
    }

    val sdkLaunchTime by lazy(LazyThreadSafetyMode.NONE) {
        intentExtras.getLong(
            "_aweme_open_sdk_params_sdk_launch_time",
            0L
        )
    }

    val needBindPhone by lazy(LazyThreadSafetyMode.NONE) {
        // True unless the extra Bundle exists and holds false, since a missing Bundle and a
        // missing key both give true.
        extraBundle?.getBoolean(KEY_REQUIRED_TEL_BIND, true) ?: true
    }

    val extraBundle by lazy(LazyThreadSafetyMode.NONE) {
        intentExtras.getBundle("_bytedance_params_extra")
    }

    /**
     * Trace: QR_CODE gives qr_code, SDK gives outside, and every other source, EXTERNAL_SDK
     * included, gives inside.
     */
    val enterMethod by lazy(LazyThreadSafetyMode.NONE) {
        when (source) {
            QR_CODE -> "qr_code"
            SDK -> "outside"
            else -> "inside"
        }
    }

    /**
     * SCHEMA and SCHEMA_DOUYIN share auth_schema; NATIVE, SDK and EXTERNAL_SDK all fall to
     * auth_sdk.
     */
    val authFrom by lazy(LazyThreadSafetyMode.NONE) {
        when (source) {
            QR_CODE -> { "auth_scan_qrcode" }
            JSB -> { "auth_jsb" }
            SCHEMA, SCHEMA_DOUYIN -> { "auth_schema" }
            else -> { "auth_sdk" }
        }
    }


    /**
     * A non-blank source in extraBundle is preferred; a blank or missing one falls back to the
     * intent extras. Any
     * unrecognised value also maps to SDK.
     */
    val source by lazy(LazyThreadSafetyMode.NONE) {
        val sourceStr = extraBundle?.getString(KEY_SOURCE)?.takeIf { s -> s.isNotBlank() }
            ?: intentExtras.getString(KEY_SOURCE)
        // A null string, when both lookups miss, also reaches the else branch and yields SDK.
        when (sourceStr) {
            QR_CODE.key -> QR_CODE
            NATIVE.key -> NATIVE
            JSB.key -> JSB
            SCHEMA.key -> SCHEMA
            SCHEMA_DOUYIN.key -> SCHEMA_DOUYIN
            EXTERNAL_SDK.key -> EXTERNAL_SDK
            else -> {
                SDK
            }
        }
    }

    val originRequest by lazy(LazyThreadSafetyMode.NONE) {
        LynxAuth.Request(intentExtras)
    }

    val clientKey by lazy(LazyThreadSafetyMode.NONE) {
        val clientKey = originRequest.clientKey ?: ""
        clientKey
    }

    val protoShow by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getBoolean(KEY_PROTO_SHOW) ?: false
    }

    val privacyAgreementTitle by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_PRIVACY_TITLE) ?: ""
    }

    val privacyAgreementUrl by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_PRIVACY_URL) ?: ""
    }

    val privacyScopes by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_PRIVACY_SCOPES) ?: ""
    }

    val customEnterFrom by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_ENTER_FROM) ?: ""
    }

    val isNotSkipConfirm by lazy(LazyThreadSafetyMode.NONE) {
        // QR code requests always keep the confirm step; other sources read the flag, which
        // defaults to false.
        if (source == QR_CODE) true else extraBundle?.getBoolean(KEY_NOT_SKIP_CONFIRM, false)
            ?: false
    }

    val agreementId by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_AGREEMENT_ID) ?: ""
    }

    val sourceFrom by lazy {
        intentExtras.getString(KEY_SOURCE_FROM) ?: ""
    }

    val commentId by lazy {
        extraBundle?.getString(KEY_COMMENT_ID)
    }
    
    val openExtra by lazy {
        // The intent-level value wins when non-empty; otherwise the extra Bundle's value is used,
        // which may still be null.
        intentExtras.getString(KEY_OPEN_EXTRA)?.takeIf {
            it.isNotEmpty()
        } ?: extraBundle?.getString(KEY_OPEN_EXTRA)
    }

    val qrCodeToken by lazy(LazyThreadSafetyMode.NONE) {
        extraBundle?.getString(KEY_TOKEN, "") ?: ""
    }

    val customAuthStyleId by lazy {
        extraBundle?.getString(KEY_CUSTOM_AUTH_STYLE_ID) ?: ""
    }

    val enterFrom by lazy {
        extraBundle?.getString(KEY_ENTER_FROM)
    }

    /**
     * Synchronized, so the random draw below happens at most once per instance. EXTERNAL_SDK
     * returns the account flags and QR_CODE returns true; sources without an early return fall
     * through to the check below.
     */
    val canLynxAuth by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        when (source) {
            NATIVE, SCHEMA -> false
            EXTERNAL_SDK -> {
                return@lazy isAfterSwitchAccount || isOtherAccountAuth
            }
            QR_CODE -> {
                return@lazy true
            }
            else -> {}
        }
        // Low-end devices always pass; otherwise a draw in 0..99 is compared with the rate times
        // 100, so a rate of 0.3 admits draws 0 to 29, about 30 percent.
        return@lazy DeviceUtils.isLowDevice() || DeviceUtils.sRand.nextInt(100) < APPSettings.asyncOpenRate*100
    }

    val authSource by lazy {
        OpenServiceManager.getInst().getService(OpenHostInfoService::class.java).getAppName()
    }

    val isAfterSwitchAccount by lazy(LazyThreadSafetyMode.NONE) {
        // Any non-empty string counts as true, whatever its text.
        !intentExtras.getString(KEY_IS_AFTER_SWITCH).isNullOrEmpty()
    }

    val isOtherAccountAuth by lazy {
        intentExtras.getBoolean(KEY_IS_OTHER_ACCOUNT_AUTH, false)
    }

    /**
     * Non-external sources depend only on the confirm flag; an external request needs a callback
     * only when confirming with neither account flag set.
     */
    val needCallback by lazy {
        when {
            source != EXTERNAL_SDK -> isNotSkipConfirm
            authFrom == "auth_jsb" -> true
            else -> isNotSkipConfirm && !isAfterSwitchAccount && !isOtherAccountAuth
        }
    }

    /**
     * Non-QR sources always count as downgraded; a QR request does only with a comment id or a
     * non-empty openExtra.
     */
    val isQrcodeDowngradeSdk by lazy {
        when {
            source != QR_CODE -> true
            commentId != null -> true
            else -> !openExtra.isNullOrEmpty()
        }
    }

    val useAnnieXCard: Boolean = true

    val canSSRAuth by lazy {
        // All three must hold: the host app id is in the SSR app id setting, an SSR context
        // provider service is registered, and debug LAN or SSR is enabled.
        val ssrNotSupportHost =
            !SettingsManager.hostCurrentSSRAppId.contains(OpenHostInfoService.getInst().appId)
        !ssrNotSupportHost && LynxEnv.inst().getBizServiceLocator()
            ?.getService(ILynxSSRContextProviderService::class.java) != null && (SettingsManager.isDebugLanAvailable() || SettingsManager.isSSRAvailable())
    }

    val isForceNativeAuth by lazy {
        // SCHEMA and NATIVE are forced native unless settings allow Lynx there; other sources
        // follow the general native-auth setting.
        when (source) {
            SCHEMA, NATIVE -> !SettingsManager.useLynxInForceNative()
            else -> SettingsManager.useNativeAuth()
        }
    }

    val forwardOpenId by lazy {
        try {
            // Yields null when openExtra is null or empty, is not a JSON object, or lacks the key,
            // because getString throws and the catch returns null.
            JSONObject(openExtra.takeIf { !it.isNullOrEmpty() } ?: return@lazy null).getString(
                KEY_FORWARD_OPEN_ID)
        } catch (e: Exception) {
            null
        }
    }

    override fun toString(): String {
        // Reads every lazy property, so it fixes values such as the random canLynxAuth draw and
        // triggers the service lookups behind authSource and canSSRAuth.
        return super.toString() + "mCommonSdkVersion=$mCommonSdkVersion sdkLaunchTime=$sdkLaunchTime needBindPhone=$needBindPhone " +
                "enterMethod=$enterMethod authFrom=$authFrom authMode=$authMode " +
                "source=$source clientKey=$clientKey customEnterFrom=$customEnterFrom isNotSkipConfirm=$isNotSkipConfirm sourceFrom=$sourceFrom " +
                "commentId=$commentId openExtra=$openExtra qrCodeToken=$qrCodeToken canLynxAuth=$canLynxAuth authSource=$authSource " +
                "extraBundle=$extraBundle" +
                "\nisQrcodeDowngradeSdk=$isQrcodeDowngradeSdk" +
                "\nintentExtras=$intentExtras" +
                "\nuseAnnieXCard=$useAnnieXCard" +
                "\ncanSSRAuth=$canSSRAuth "+
                "\nisForceNativeAuth=$isForceNativeAuth"
    }

    companion object {
        /**
         * KEY_SOURCE and KEY_OPEN_EXTRA are looked up in both Bundles; each other key is read from
         * only one of them.
         */
        private const val KEY_SOURCE = "source"
        private const val KEY_ENTER_FROM = "enter_from"
        private const val KEY_REQUIRED_TEL_BIND = "require_tel_num_bind"
        private const val KEY_TOKEN = "token"
        private const val KEY_CUSTOM_AUTH_STYLE_ID = "custom_auth_style_id"

        private const val KEY_AGREEMENT_ID = "agreement_id"
        // 是否弹出协议框
        private const val KEY_PROTO_SHOW = "proto_show"
        private const val KEY_PRIVACY_TITLE = "privacy_agreement_title"
        //协议对应的跳转页面
        private const val KEY_PRIVACY_URL = "privacy_agreement_url"
        // scope释义
        private const val KEY_PRIVACY_SCOPES = "privacy_scopes"

        private const val KEY_FORWARD_OPEN_ID = "forward_open_id"

        private const val KEY_NOT_SKIP_CONFIRM = "not_skip_confirm"
        private const val KEY_SOURCE_FROM = "source_from"
        private const val KEY_COMMENT_ID = "comment_id"
        private const val KEY_OPEN_EXTRA = "open_extra"
        private const val KEY_IS_AFTER_SWITCH = "openplatform_after_switch_account"
        private const val KEY_IS_OTHER_ACCOUNT_AUTH = "is_other_account_auth"
    }


}
