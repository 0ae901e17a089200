/*
 * Decides at startup whether a logged-in user on the main process is on a device whose TEE public
 * key for "device_transfer" differs from the locally held one, and if so collects a one-key login
 * token for later requests. run performs the gate checks and either reports failure at once or,
 * once AuthorizeFramework signals the one-key service is ready, hands off to getOneKeyInfo, which
 * fetches the token and, if needed, the security phone. Each path through this code ends in one
 * notifyInitFinish call with a TaskResult whose error is 0 on success, -1 for run failures and -2
 * for token failures. getRequestParams turns the stored result bundle into request parameters
 * until onTokenBeatNetRequestSuccess clears it.
 */
package com.bytedance.sdk.account.devicetransfer

import android.content.Context
import android.os.Bundle

import com.bytedance.bd_sec_tee.core.TeeProvider
import com.bytedance.bd_sec_tee.core.model.TeeConfig
import com.bytedance.bd_sec_tee.core.model.TeeResult
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.init.InitTask
import com.bytedance.sdk.account.init.TaskResult
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.platform.api.IOnekeyLoginService
import com.bytedance.sdk.account.platform.base.AuthorizeCallback
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse
import com.bytedance.sdk.account.platform.base.AuthorizeFramework
import com.bytedance.sdk.account.settings.AccountHostSettingsManager
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import com.bytedance.sdk.account.utils.toMaskedString
import com.ss.android.account.TTAccountInit
import com.ss.android.token.TokenDataRepository
import com.ss.android.token.TokenUtils

import org.json.JSONObject

import kotlin.jvm.JvmStatic

object AccountDeviceTransferManager : InitTask<Bundle>() {
    private const val TAG = "AccountDeviceTransferManager"

    /**
     * Evaluated once on first access, so the strategy seen by the init path stays fixed for the
     * life of this object even if settings change later.
     */
    private val mEnableDeviceTransferLogoutForInit: Boolean by lazy { isEnableDeviceTransferLogout() }

    @JvmStatic
    fun isEnableDeviceTransferLogoutForInit(): Boolean {
        return mEnableDeviceTransferLogoutForInit
    }

    @JvmStatic
    fun isEnableDeviceTransferLogout(): Boolean {
        // Strategy 0 disables, 1 enables, 2 defers to the host's AB value (enabled only when above
        // 0), and any other value disables.
        val deviceTransferLogoutStrategy = CommonConfigManager.getDeviceTransferLogoutStrategy()
        if (deviceTransferLogoutStrategy == 0) {
            return false
        } else if (deviceTransferLogoutStrategy == 1) {
            return true
        } else if (deviceTransferLogoutStrategy == 2) {
            //AB
            return AccountHostSettingsManager.getHostSettingsDepend().getDeviceTransferABValue() > 0
        }
        return false
    }

    override fun getName(): String {
        return TAG
    }

    override fun run() {
        // Starts as a failure with -1; each rejected check below only adds its message.
        val result = TaskResult<Bundle>().apply { error = -1 }

        val context: Context? = TTAccountInit.getApplicationContext()
        if (context == null) {
            result.errorMsg = "context is null"
        } else if (!TokenUtils.isMainProcess(context)) {
            result.errorMsg = "not main process"
        } else {
            val bdAccountNative = BDAccountDelegateInner.instance(context)
            if (!bdAccountNative.isLogin) {
                result.errorMsg = "not login"
                //未登录
            } else if (!isEnableDeviceTransferLogoutForInit()) {
                result.errorMsg = "isEnableDeviceTransferLogout=false"
            } else if (isDeviceTransfer(TokenDataRepository.getDeviceTransferTeePubKey())) {

                //等待AuthorizeFramework初始化完成后再获取一键登录信息
                AuthorizeFramework.addInitListener(IOnekeyLoginService::class.java) {
                    getOneKeyInfo()
                }
                // Returns without notifying, because the getOneKeyInfo call in the init listener
                // reports the outcome instead.
                return
            } else {
                result.errorMsg = "isDeviceTransfer=false"
                //非装机场景
            }
        }
        // Reached by every rejected check, reporting error -1 with the message set above.
        notifyInitFinish(result)
    }

    internal fun getOneKeyInfo() {
        // Failures in this stage use -2 so they can be told apart from the gate checks in run.
        val result = TaskResult<Bundle>().apply { error = -2 }
        val oneKeyLoginService: IOnekeyLoginService? = AuthorizeFramework.getService(IOnekeyLoginService::class.java)

        if (oneKeyLoginService == null) {
            result.errorMsg = "oneKeyLoginService is null"
            notifyInitFinish(result)
            return
        }

        oneKeyLoginService.getAuthToken("device_transfer", false, true, object : AuthorizeCallback {

            override fun onSuccess(tokenResultBundle: Bundle?) {
                // A null or empty bundle counts as failure even though the callback reported
                // success.
                if (tokenResultBundle == null || tokenResultBundle.isEmpty) {
                    result.errorMsg = "getAuthToken success, bundle is empty"
                    notifyInitFinish(result)
                    return
                }
                val token = tokenResultBundle.getString("access_token")
                val securityPhone = tokenResultBundle.getString("security_phone")
                val carrier = tokenResultBundle.getString("net_type")
                AccountLog.i(
                    TAG,
                    "getAuthToken success, carrier=$carrier, securityPhone=$securityPhone, token=${token.toMaskedString()}}"
                )

                if (token.isNullOrEmpty()) {
                    result.errorMsg = "getAuthToken success, token is empty"
                    notifyInitFinish(result)
                } else {
                    // Marked successful before the phone lookup, so both getPhoneInfo callbacks
                    // finish as success carrying the token bundle.
                    result.error = 0
                    result.data = tokenResultBundle

                    if (securityPhone.isNullOrEmpty()) {
                        //token结果中无securityPhone，通过getPhoneInfo获取
                        oneKeyLoginService.getPhoneInfo("device_transfer", object : AuthorizeCallback {
                            override fun onSuccess(bundle: Bundle?) {
                                val securityPhone2 = bundle?.getString("security_phone")
                                val carrier2 = bundle?.getString("net_type")
                                // Kotlin's String?.equals treats two nulls as equal, so if neither
                                // call returned net_type the phone is still copied; a carrier of
                                // "X" against "Y" drops it.
                                if (carrier2.equals(carrier)) {
                                    // Written into the same bundle held as result.data, so
                                    // getRequestParams later exposes it as mask_mobile.
                                    tokenResultBundle.putString("security_phone", securityPhone2)
                                } else {
                                    //运营商不一致时，不传此时返回的securityPhone
                                    AccountLog.w(
                                        TAG,
                                        "getPhoneInfo success, carrier=$carrier2, securityPhone=$securityPhone2" +
                                                ", but not equal with getAuthToken(carrier=$carrier, securityPhone=$securityPhone)"
                                    )
                                }
                                notifyInitFinish(result)
                            }

                            override fun onError(authorizeErrorResponse: AuthorizeErrorResponse?) {
                                // A failed phone lookup still finishes as success, just without a
                                // security phone.
                                notifyInitFinish(result)
                            }
                        })
                    } else {
                        notifyInitFinish(result)
                    }
                }
            }

            override fun onError(authorizeErrorResponse: AuthorizeErrorResponse?) {
                AccountLog.i(
                    TAG,
                    "getAuthToken error, code=${authorizeErrorResponse?.platformErrorCode}" +
                            ", msg=${authorizeErrorResponse?.platformErrorMsg}"
                )
                result.errorMsg = ("${authorizeErrorResponse?.platformErrorMsg}" +
                            ", ${authorizeErrorResponse?.platformErrorMsg}")
                notifyInitFinish(result)
            }
        })
    }

    fun isDeviceTransfer(deviceTransferTeePubKey: String? = null): Boolean {
        // A null or empty key passes null to the comparison instead of being parsed.
        val pubKey = if (deviceTransferTeePubKey.isNotNullOrEmpty()) teeProvider.parsePublicKeyFromBase64(
            deviceTransferTeePubKey
        ) else null
        val result = teeProvider.comparePublicKeyWithLocal("device_transfer", pubKey)
        // True only when the TEE call returned a result with code 0 and reported the keys as not
        // equal; a null result or any error code means false.
        return (result != null && result.errorCode == 0 && result.result == TeeResult.ResultType.PUB_COMPARE_NOT_EQUAL)
    }

    fun getPublicKey(): String {
        val result = teeProvider.comparePublicKeyWithLocal("device_transfer")
        // Falls back to an empty string when the comparison returns nothing or carries no data.
        return (result?.data as String?) ?: ""
    }

    fun getRequestParams(): Map<String, String>? {
        // Uses the stored task result; only a non-empty data bundle yields parameters, and any
        // missing key maps to an empty string.
        val bundle = mResult?.data
        if (bundle != null && !bundle.isEmpty) {
            val map = HashMap<String, String>()
            map["from"] = bundle.getString("carrier_from") ?: ""
            map["mask_mobile"] = bundle.getString("security_phone") ?: ""
            map["token"] = bundle.getString("access_token") ?: ""
            map["provider_app_id"] = bundle.getString("carrier_app_id") ?: ""
            return map
        }
        return null
    }

    fun onTokenBeatNetRequestSuccess() {
        // Clearing the result makes later getRequestParams calls return null.
        mResult = null
    }

    /**
     * For example, strategy 2 gives "device_transfer_s_2"; both flags re-read their settings on
     * each call rather than using the cached init value.
     */
    fun getDeviceTransferSettingsFlag() = "device_transfer_s_${CommonConfigManager.getDeviceTransferLogoutStrategy()}"
    fun getDeviceTransferABFlag() = "device_transfer_ab_${AccountHostSettingsManager.getHostSettingsDepend().getDeviceTransferABValue()}"

    /**
     * TeeProvider init
     */
    private val teeProvider: TeeProvider by lazy {
        // Built on the first isDeviceTransfer or getPublicKey call, using the application context
        // available at that moment.
        TeeProvider(
            TeeConfig.Builder(TTAccountInit.getApplicationContext())
                .logger(object : TeeProvider.Logger {
                    override fun d(tag: String, msg: String) {
                        AccountLog.d(tag, msg)
                    }

                    override fun i(tag: String, msg: String) {
                        AccountLog.i(tag, msg)
                    }

                    override fun w(tag: String, msg: String) {
                        AccountLog.w(tag, msg)
                    }

                    override fun e(tag: String?, msg: String?, t: Throwable?) {
                        // A null tag or message is replaced with an empty string before logging.
                        AccountLog.e(tag ?: "", msg ?: "", t)
                    }

                })
                .tracetEvent(object : TeeProvider.TractEvent {
                    override fun onEvent(beatName: String?, params: JSONObject?) {
                        // Events without a name are dropped.
                        beatName?.let { AccountMonitor.onEvent(it, params) }
                    }
                })
                .build()
        )
    }
}
