/*
 * Drives one authorization attempt shown in a Lynx page. startAuth stores the result listener,
 * waits for the host privacy agreement, starts the auth metric, rejects teen and guest accounts,
 * logs the user in if needed, then sends a trigger event and opens the Lynx view at a URL built
 * from the auth parameters. The page's load callbacks either register a subscriber for
 * LYNX_TO_NATIVE_EVENT or end the flow with an error. onLynxAuthResult then ends the metric,
 * closes the view, unregisters the subscriber and hands the response to the listener. Host
 * services come lazily from OpenServiceManager, and the activity is held only through weak
 * references.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.videmodel

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.bytedance.sdk.open.aweme.core.OpenEventService
import com.bytedance.sdk.open.aweme.core.OpenHostAccountService
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService
import com.bytedance.sdk.open.aweme.core.OpenLynxService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.core.lynx.LynxLifeCycleListener
import com.bytedance.sdk.open.aweme.lynx_auth.R
import com.bytedance.sdk.open.aweme.lynx_auth.WindowUtil
import com.bytedance.sdk.open.aweme.lynx_auth.api.SdkLynxAuthListener
import com.bytedance.sdk.open.aweme.lynx_auth.event.AuthLynxJsEventSubscriber
import com.bytedance.sdk.open.aweme.lynx_auth.metric.AuthMetric
import com.bytedance.sdk.open.aweme.lynx_auth.metric.MetricManager
import com.bytedance.sdk.open.aweme.lynx_auth.metric.StageType
import com.bytedance.sdk.open.aweme.lynx_auth.param.AuthJsbType
import com.bytedance.sdk.open.aweme.lynx_auth.param.AuthParams
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import com.bytedance.sdk.open.aweme.lynx_auth.setting.AwemeAuthSetting
import com.bytedance.sdk.open.aweme.utils.LogUtils
import com.bytedance.sdk.account.common.utils.Md5Utils
import com.bytedance.sdk.account.common.utils.SignatureUtils
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.TreeSet
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * authMode decides two things: 0 gives panel_type full and any other value gives half, while only
 * 1 makes buildAuthUrl measure the navigation bar. It is also passed into AuthParams.
 */
open class LynxAuthViewModel(
    activity: Activity,
    protected val intentExtras: Bundle,
    private val authJsbType: AuthJsbType,
    private val authMode: Int
) : ViewModel() {

    companion object {
        /**
         * Used both to register the Lynx subscriber on load success and to unregister it in
         * onLynxAuthResult, so the two calls always name the same event.
         */
        const val LYNX_TO_NATIVE_EVENT = "openplatform_auth_lynx_event"
        private const val TAG = "AuthLevelViewModel"

        /**
         * buildSchema falls back to this base URL when the config has no non-blank lynxAuthUrl,
         * and buildAuthUrl appends every auth query parameter to it.
         */
        const val SCHEMA =
            "aweme://lynxview/?surl=https%3A%2F%2Fsourcecdn.example%2Fobj%2Fsource%2Fopen%2Fability%2Fauthorize%2Fdouyin_auth_lynx%2Fpages%2Findex%2Ftemplate.js&channel=douyin_auth_lynx&bundle=pages/index/template.js&accessKey=ACCESS_KEY_PLACEHOLDER&hide_nav_bar=true&block_back_press=1&loader_name=forest&enable_preload=main&enable_prefetch=1&enable_code_cache=1&bdhm_bid=douyin_open_lynx_auth&bdhm_pid=index_v1"
    }

    /**
     * Each key is the string form of an auth origin.
     */
    enum class AUTHFROM(val key: String) {
        SDK("sdk"), JSB("jsb"), QR_CODE("qrCode"), SCHEMA("schema"),
        SCHEMA_DOUYIN("schema_douyin"), NATIVE("native"), EXTERNAL_SDK("external_sdk")
    }

    /**
     * Set by startAuth and read by onAuthFailed and onAuthSuccess, so calling either of those
     * before startAuth throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: SdkLynxAuthListener

    /**
     * Weak so the ViewModel does not keep the activity alive. It refers to the same activity as
     * activityRef, and every read checks for null.
     */
    protected val mActivityRef: WeakReference<Activity> = WeakReference(activity)

    /**
     * The configured lynxAuthUrl is used unless it is null or blank; for example "  " falls back
     * to SCHEMA. Subclasses can override this to change the base URL.
     */
    protected open fun buildSchema(): String {
        return AwemeAuthSetting.awemeAuthConfig().lynxAuthUrl?.takeIf(String::isNotBlank) ?: SCHEMA
    }

    /**
     * Pipes one Uri.Builder through appendQueryParameterIfAllow once per field, so any null, blank
     * or deprecated parameter is left out and the rest keep their order. For example, a null
     * customAuthStyleId becomes "", which the blank check drops, so custom_auth_style_id is absent
     * from the URL.
     */
    protected fun buildAuthUrl(activity: Activity): Uri {
        // Holds the request scope when it is non-empty; otherwise it stays empty and
        // required_scopes is then skipped.
        val sb = StringBuilder().apply {
            if (authParams.originRequest?.scope?.isNotEmpty() == true) {
                append(authParams.originRequest?.scope)
            }
        }
        val request = Bundle().apply {
            authParams.originRequest?.toBundle(this)
        }
        // The status bar is always measured. The navigation bar is measured only when authMode is
        // 1 and is otherwise reported as shown.
        val isStatusBarShow = WindowUtil.isStatusBarVisible(activity)
        val isNavBarShow = if (authMode == 1) {
            WindowUtil.isNavBarVisible(activity.window, activity)
        } else {
            true
        }
        // Three JSON snapshots: the intent extras, the request's extra bundle and the serialized
        // request. The last builder step checks configured keys against all three, and the latter
        // two are also sent as request_extra and request.
        val jsonExtras = bundleToJson(intentExtras)
        val jsonRequestExtras = bundleToJson(authParams.extraBundle)
        val jsonRequest = bundleToJson(request)
        val builder = Uri.parse(buildSchema()).buildUpon()
            .let { appendQueryParameterIfAllow(it, "is_sdk_aweme_auth", "1") }
            .let {
                appendQueryParameterIfAllow(
                    it, "host_app_id", OpenServiceManager.getInst().getService(
                        OpenHostInfoService::class.java).appId)
            }
            .let { appendQueryParameterIfAllow(it, "auth_source", authParams.authSource) }
            .let { appendQueryParameterIfAllow(it, "client_key", authParams.clientKey) }
            .let { appendQueryParameterIfAllow(it, "enter_method", authParams.enterMethod) }
            .let { appendQueryParameterIfAllow(it, "enter_from", authParams.customEnterFrom) }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "panel_type",
                    if (authMode == 0) {
                        "full"
                    } else {
                        "half"
                    }
                )
            }
            .let {
                appendQueryParameterIfAllow(it, "is_cold_start",
                    (if (accountService.isColdBoot()) "1" else "0"))
            }
            .let { appendQueryParameterIfAllow(it, "auth_id", authId) }
            .let { appendQueryParameterIfAllow(it, "sdk_version", authParams.mCommonSdkVersion) }
            .let {
                appendQueryParameterIfAllow(
                    it, "open_sdk_start_timestamp", "${authParams.sdkLaunchTime}"
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "open_sdk_in_app_start_timestamp",
                    "${metricManager.createTime}"
                )
            }
            .let { appendQueryParameterIfAllow(it, "required_scopes", sb.toString()) }
            .let {
                appendQueryParameterIfAllow(
                    it, "optional_unchecked_scopes",
                    authParams.originRequest?.optionalScope0
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it, "optional_checked_scopes",
                    authParams.originRequest?.optionalScope1
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it, "app_identity",
                    Md5Utils.hexDigest(authParams.originRequest?.callerPackage)
                )
            }
            .let {
                // The signature is appended only while the activity is still reachable. If it has
                // been collected, the builder passes through unchanged.
                mActivityRef.get()?.let { activity ->
                    appendQueryParameterIfAllow(
                        it, "signature", SignatureUtils.packageSignature(
                            SignatureUtils.getMd5Signs(
                                activity, authParams.originRequest?.callerPackage)))
                } ?: it
            }
            .let {
                // Derived from authId by turning dashes into underscores, so 123e4567-e89b-...
                // gives 123e4567_e89b_....
                appendQueryParameterIfAllow(
                    it, "group", authId.replace("-", "_").lowercase(
                        Locale.ROOT))
            }
            .let { appendQueryParameterIfAllow(it, "comment_id", authParams.commentId) }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "not_skip_confirm",
                    "${authParams.isNotSkipConfirm}"
                )
            }
            .let {
                // Bundle.getBoolean defaults to false, so with a non-null extra bundle this is
                // always "true" or "false". Only a null extra bundle drops the parameter.
                appendQueryParameterIfAllow(
                    it,
                    "show_switch_account_dialog",
                    authParams.extraBundle?.getBoolean("show_switch_account_dialog")?.toString()
                )
            }
            .let { appendQueryParameterIfAllow(it, "open_extra", authParams.openExtra) }
            .let { appendQueryParameterIfAllow(it, "source", authParams.source.key) }
            .let {
                appendQueryParameterIfAllow(
                    it, "source_from", intentExtras.getString("source_from"))
            }
            .let { appendQueryParameterIfAllow(it, "token", authParams.qrCodeToken) }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "need_tel_num_bind",
                    "${authParams.needBindPhone}"
                )
            }
            .let { appendQueryParameterIfAllow(it, "request_extra", jsonRequestExtras?.toString()) }
            .let { appendQueryParameterIfAllow(it, "request", jsonRequest?.toString()) }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "auth_jsb_type",
                    "${authJsbType.ordinal}"
                )
            }
            .let { appendQueryParameterIfAllow(it, "auth_mode", "$authMode") }
            .let { appendQueryParameterIfAllow(it, "agreement_id", authParams.agreementId) }
            .let { appendQueryParameterIfAllow(it, "proto_show", if (authParams.protoShow) "1" else "0") }
            .let {
                // Encoded as 1 for true and 2 for false, not 0. generateEventTriggerParam uses the
                // same mapping.
                appendQueryParameterIfAllow(
                    it, "is_other_account_auth",
                    if (authParams.isOtherAccountAuth) "1" else "2"
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "custom_auth_style_id",
                    authParams.customAuthStyleId ?: ""
                )
            }
            .let { appendQueryParameterIfAllow(it, "is_full_height", "1") }
            .let {
                appendQueryParameterIfAllow(
                    it, "privacy_agreement_title",
                    authParams.privacyAgreementTitle ?: ""
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it, "privacy_agreement_url",
                    authParams.privacyAgreementUrl ?: ""
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "privacy_scopes",
                    authParams.privacyScopes ?: ""
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "need_callback",
                    if (authParams.needCallback) "1" else "0"
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "show_status_bar",
                    if (isStatusBarShow) "1" else "0"
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it,
                    "show_navigation_bar",
                    if (isNavBarShow) "1" else "0"
                )
            }
            .let {
                appendQueryParameterIfAllow(
                    it, "openplatform_after_switch_account",
                    if (authParams.isAfterSwitchAccount) "1" else "0"
                )
            }
            .let {
                if (!authParams.forwardOpenId.isNullOrEmpty()) {
                    appendQueryParameterIfAllow(
                        it, "forward_open_id",
                        authParams.forwardOpenId ?: ""
                    )
                } else {
                    it
                }
            }.let {
                // Forward configured keys that are present in the extras or the request
                val queryList = AwemeAuthSetting.awemeAuthConfig().queryConfig?.extractQueryList
                var builder: Uri.Builder = it
                // For each configured key found in any of the three JSON objects, the value is
                // read from intentExtras.getString. A key present only in the request data has no
                // such string there and is dropped by the blank check. A null list adds nothing.
                queryList?.forEachIndexed { _, s ->
                    if (jsonExtras?.opt(s) != null || jsonRequestExtras?.opt(
                            s) != null || jsonRequest?.opt(s) != null) {
                        builder = appendQueryParameterIfAllow(builder, s, intentExtras.getString(s))
                    }
                }

                builder
            }
        return builder.build()

    }

    /**
     * Appends key=value only when both are non-blank and the key is not on the configured
     * deprecated list. In every other case it returns the builder untouched, so callers can chain
     * it without checks of their own.
     */
    fun appendQueryParameterIfAllow(
        builder: Uri.Builder,
        key: String?,
        value: String?
    ): Uri.Builder {
        if (key?.isNotBlank() == true && value?.isNotBlank() == true) {
            if (AwemeAuthSetting.awemeAuthConfig().queryConfig?.deprecatedQueryList?.contains(
                    key) == true) {
                return builder
            }
            return builder.appendQueryParameter(key, value)
        }
        return builder
    }

    /**
     * Returns null only when the bundle is null. An empty bundle gives {}. Each value is stored as
     * its Gson JSON text, not as a nested object, and a key whose put throws JSONException is
     * dropped. A nested Bundle (the request's extras) is written as its own JSON text: Gson cannot
     * walk a Bundle, whose class loader it reaches.
     */
    private fun bundleToJson(bundle: Bundle?): JSONObject? {
        val jsonObject = JSONObject()
        bundle?.keySet()?.forEach {
            try {
                // Gson serializes the value to text, so the String a is stored as the
                // four-character text "a" including its quotes. A nested Bundle recurses and
                // stores that object's text instead.
                jsonObject.put(it, (bundle.get(it) as? Bundle)?.let { nested -> bundleToJson(nested).toString() } ?: Gson().toJson(bundle.get(it)))
            } catch (e: JSONException) {
            }
        } ?: return null
        return jsonObject
    }

    /**
     * The listener is stored first because every later failure path reports to it. If the activity
     * is already gone, the call only logs and returns.
     */
    fun startAuth(listener: SdkLynxAuthListener) {
        LogUtils.i(TAG, "startAuth")
        this.listener = listener
        val activity = mActivityRef.get()
        if (activity == null) {
            LogUtils.i(
                TAG, "startAuth activity is null")
            return
        }
        // Without the privacy agreement the host dialog is shown and the flow continues from its
        // onDismiss. Returning here prevents a second requestAuthInfo call.
        if (!accountService.isUserAgreePrivacyPolicy()) {
            LogUtils.i(
                TAG, "showPrivacyPolicyDialog")
            accountService.showPrivacyPolicyDialog(activity,
                object : OpenHostAccountService.PrivacyLogListener {
                    override fun onDismiss() {
                        requestAuthInfo()
                    }
                })
            return
        }
        requestAuthInfo()
    }

    /**
     * The auth metric starts before the feasibility check, so a teen or guest rejection happens
     * after the metric has started. Logged-out users go through doLogin; logged-in users go
     * straight to startRealAuth with no login extra.
     */
    private fun requestAuthInfo() {
        onAuthStart()
        if (!checkAuthFeasible()) {
            return
        }

        if (!accountService.isLogin()) {
            doLogin()
        } else {
            startRealAuth(null)
        }
    }

    fun onAuthFailed(response: LynxAuth.Response) {
        LogUtils.i(
            TAG, "onAuthFailed, response=${response}")
        listener.onAuthFailed(response)
    }

    fun onAuthSuccess(response: LynxAuth.Response) {
        LogUtils.i(
            TAG, "onAuthSuccess, response=${response}")
        listener.onAuthSucceed(response)
    }

    /**
     * Requires a live activity; otherwise it reports error -1. globalProps is rebuilt from extra
     * before the view opens, and lynxListener receives the page's load and close callbacks.
     */
    fun showLynxAuthView(extra: JSONObject?) {
        LogUtils.i(TAG, "showLynxAuthView")
        val activity = mActivityRef.get()
        if (activity == null) {
            LogUtils.i(
                TAG, "showLynxAuthView activity is null")
            val errorResponse = LynxAuth.Response().apply {
                errorCode = -1
                errorMsg = "activity is null"
            }
            onAuthFailed(errorResponse)
            return
        }
        val authSchema = buildAuthUrl(activity)
        LogUtils.i(
            TAG, "showLynxAuthView schema=$authSchema")
        globalProps = buildGlobalProps(extra)
        lynxService.openLynxView(
            activity, authSchema.toString(), globalProps.toString(), lynxListener)
    }

    /**
     * Hook for subclasses. The base returns an empty object, which reaches openLynxView as the
     * text {}.
     */
    open fun buildGlobalProps(extra: JSONObject?): JSONObject {
        return JSONObject()
    }

    /**
     * The metric is ended with the response first. Then the view is closed and the subscriber
     * registered in onLoadSuccess is removed for the same containerId. Finally isSuccess picks
     * which listener callback runs.
     */
    fun onLynxAuthResult(response: LynxAuth.Response, containerId: String?) {
        authMetric.end(response)
        lynxService.closeLynxView(containerId)
        lynxService.unregisterSubscribeEvent(
            LYNX_TO_NATIVE_EVENT, containerId, lynxEventListener)
        LogUtils.i(
            TAG, "onLynxAuthResult, containerId=$containerId")
        if (response.isSuccess()) {
            onAuthSuccess(response)
        } else {
            onAuthFailed(response)
        }
    }

    /**
     * Hook for subclasses; the base handles no event and returns false.
     */
    open fun onLynxEvent(
        event: String?, containerId: String?, param: Map<String, Any?>?,
    ): Boolean {
        return false
    }

    /**
     * Asks the host for login only, passing the client key under two keys when it is non-blank,
     * along with the scope and the host app id. The login UI stage is closed on both outcomes:
     * success continues to startRealAuth with the login extra, and failure reports -2.
     */
    private fun doLogin() {
        LogUtils.i(TAG, "doLogin")
        val activity = activityRef.get()
        if (activity != null) {
            val bundle = Bundle()
            bundle.putBoolean("only_login", true)
            if (!authParams.clientKey.isNullOrBlank()) {
                bundle.putString("auth_from_app", authParams.clientKey)
                bundle.putString("clientKey", authParams.clientKey)
            }
            bundle.putString("scope", authParams.originRequest?.scope)
            bundle.putString(
                "aid",
                OpenServiceManager.getInst().getService(
                    OpenHostInfoService::class.java).appId
            )
            LogUtils.i(
                TAG, "AccountProxyService.showLogin")
            metricManager.startStage("login", StageType.UI)
            // A null or blank enterFrom defaults to "authorize".
            val enterFrom = if (authParams.enterFrom.isNullOrBlank()) {
                "authorize"
            } else {
                authParams.enterFrom
            }
            accountService.login(activity,
                "open_platform", enterFrom ?: "", bundle,
                object : OpenHostAccountService.OnAccountCallback {
                    override fun onSuccess(extra: JSONObject?) {
                        LogUtils.i(
                            TAG, "login success")
                        metricManager.endStage("login")
                        startRealAuth(extra)
                    }

                    override fun onFail(errCode: Int?, errMsg: String?) {
                        LogUtils.i(
                            TAG, "login fail:$errCode $errMsg")
                        metricManager.endStage("login")
                        onLoginFailed()
                    }
                })
        }
    }

    /**
     * Order matters: the page stage is recorded, the trigger event is built from extra and sent,
     * and only then is the view opened.
     */
    private fun startRealAuth(extra: JSONObject?) {
        LogUtils.i(
            TAG, "startRealAuth isLynx=true\n" + "authParam=$authParams \n")
        metricManager.mobStage("show_lynx_auth_page")
        mobAuthTrigger(extra)
        showLynxAuthView(extra)
    }

    /**
     * Reports error -2 with a localized message, or an empty message if the activity is gone.
     */
    private fun onLoginFailed() {
        val errorResponse = LynxAuth.Response()
        errorResponse.errorCode = -2
        errorResponse.errorMsg =
            activityRef.get()?.getString(R.string.openplatform_common_rebind_errorMsg)
                ?: ""
        onAuthFailed(errorResponse)
    }

    /**
     * Teen mode or teen user is checked before guest mode, so an account matching both gets
     * 2190016. Each rejection reports through onAuthFailed and returns false, which stops
     * requestAuthInfo.
     */
    private fun checkAuthFeasible(): Boolean {
        if (accountService.isTeenModeOn() || accountService.isTeenUser()) {
            LogUtils.e(
                TAG, "TeenMode on, can't auth")
            onAuthFailed(LynxAuth.Response().apply {
                errorCode = 2190016
                errorMsg = "当前账号已开启未成年人模式，无法授权"
            })
            return false
        }
        if (accountService.isGuestMode()) {
            LogUtils.e(
                TAG, "GuestMode now, can't auth")
            onAuthFailed(LynxAuth.Response().apply {
                errorCode = 2190017
                errorMsg = "当前应用已开启基本功能模式，无法授权"
            })
            return false
        }
        return true
    }

    /**
     * A fresh random UUID for each ViewModel, sent as auth_id and in derived form as group.
     */
    val authId: String =
        UUID.randomUUID().toString()

    /**
     * Parsed on first access from authMode and intentExtras. LazyThreadSafetyMode.NONE means no
     * locking, so access must stay on one thread.
     */
    val authParams: AuthParams by lazy(LazyThreadSafetyMode.NONE) {
        AuthParams(authMode, intentExtras)
    }

    val allScopes: TreeSet<String> by lazy(LazyThreadSafetyMode.NONE) {
        TreeSet<String>()
    }

    /**
     * Built from the constructor activity and this ViewModel. Reading metricManager also creates
     * this object.
     */
    val authMetric: AuthMetric by lazy {
        AuthMetric(activity, this)
    }

    val metricManager: MetricManager by lazy {
        authMetric.metricManager
    }

    val activityRef: WeakReference<Activity> = WeakReference(activity)

    val accountService: OpenHostAccountService by lazy {
        OpenServiceManager.getInst().getService(OpenHostAccountService::class.java)
    }

    val lynxService: OpenLynxService by lazy {
        OpenServiceManager.getInst().getService(OpenLynxService::class.java)
    }

    /**
     * Replaced in showLynxAuthView by the result of buildGlobalProps, so it holds the last props
     * sent to the page.
     */
    protected var globalProps: JSONObject = JSONObject()

    protected val lynxEventListener: AuthLynxJsEventSubscriber by lazy {
        AuthLynxJsEventSubscriber(this)
    }

    /**
     * Load success registers the subscriber for LYNX_TO_NATIVE_EVENT on that container. Load
     * failure ends the flow through onLynxAuthResult with error 20043. Start and close only log.
     */
    protected val lynxListener: LynxLifeCycleListener by lazy {
        object : LynxLifeCycleListener {

            override fun onLoadStart(containerId: String?) {
                LogUtils.i("AuthLevelViewModel", "onLoadStart containerId=$containerId")
            }

            override fun onLoadSuccess(containerId: String?) {
                LogUtils.i("AuthLevelViewModel", "onLoadSuccess containerId=$containerId")
                lynxService.registerSubscribeEvent(
                    LYNX_TO_NATIVE_EVENT,
                    containerId,
                    lynxEventListener
                )
            }

            override fun onLoadFail(containerId: String?, errorMessage: String?) {
                LogUtils.i("AuthLevelViewModel", "onLoadFail containerId=$containerId errorMessage=$errorMessage")
                onLynxAuthResult(LynxAuth.Response().apply {
                    errorCode = 20043
                    errorMsg = "lynx page load error"
                }, containerId)
            }

            override fun onClose(containerId: String?) {
                LogUtils.i("AuthLevelViewModel", "onClose containerId=$containerId")
            }
        }
    }

    /**
     * Called at the top of requestAuthInfo, before any feasibility or login step.
     */
    fun onAuthStart() {
        LogUtils.i("AuthLevelViewModel", "onAuthStart")
        authMetric.start()
    }

    /**
     * Builds the trigger event payload. extra is unused here but is available to overrides. A
     * JSONException from any put yields an empty object instead.
     */
    open fun generateEventTriggerParam(extra: JSONObject?): JSONObject {
        try {
            return JSONObject().apply {
                put("launch_method", authParams.authFrom)
                put("params_for_special", "uc_login")
                put("enter_method", authParams.enterMethod)
                put("auth_source", authParams.authSource)
                put("client_key", authParams.clientKey)
                put("sdk_version", authParams.mCommonSdkVersion)
                put(
                    "open_sdk_launch_duration",
                    if (authParams.sdkLaunchTime != 0L) System.currentTimeMillis() - authParams.sdkLaunchTime else 0L
                )
                put("is_cold_start",
                    if (accountService.isColdBoot()) "1" else "0")
                put("is_micro_game", authParams.extraBundle?.getString("is_micro_game", "0") ?: "0")
                put("is_other_account_auth", if (!authParams.isOtherAccountAuth) "2" else "1")
                put("auth_method", "start_douyin")
                // An optional JSON string whose top-level keys are copied in as strings,
                // overriding same-named keys above. A parse error is swallowed by runCatching and
                // leaves the earlier keys in place.
                authParams.extraBundle?.getString("mob_extra_params")?.takeIf { it.isNotEmpty() }?.let {
                    runCatching {
                        JSONObject(it).run {
                            keys().forEach { key ->
                                this@apply.put(key, optString(key))
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            return JSONObject()
        }
    }

    /**
     * Sends the payload as a V3 event through the host event service.
     */
    private fun mobAuthTrigger(extra: JSONObject?) {
        val params = generateEventTriggerParam(extra)
        OpenServiceManager.getInst()
            .getService(OpenEventService::class.java)
            .sendEventV3("aweme_auth_trigger", params)
    }
}
