/*
 * Handles network responses through a header-retry callback. When a response carries a
 * verification decision header, it runs twice verification, blocks the calling thread until that
 * finishes, and returns a RequestRetryResult that says whether to retry and which headers to add.
 * The decision JSON goes from the header into TwiceVerifyManager.startTwiceVerify, whose callback
 * fills a shared header map and releases a CountDownLatch. The map is returned only after the
 * latch opens. A notify event and a result event, both built from the decision's event_params, are
 * sent before and after the verification.
 */
package com.bytedance.sdk.account.twiceverify

import android.text.TextUtils

import com.bytedance.common.utility.StringUtils
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.frameworks.baselib.network.http.RequestRetryResult
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.ss.android.token.TTTokenManager

import java.util.concurrent.CountDownLatch

import org.json.JSONObject

class TwiceVerifyRetryRequestCallback : NetworkParams.RetryRequestByHeaderCallback {
    private val TAG = "TwiceVerifyRetryRequestCallback"
    override fun onCallToRetryRequestByHeader(headers: Map<String, List<String>>?): RequestRetryResult {
        // 是否移除二次验证相关的 header
        val needTwiceVerifyForce = CommonConfigManager.isEnableTwiceVerifyRemoveHeader()
        // 不重试的结果
        val noRetry = RequestRetryResult(false, needTwiceVerifyForce, null)

        if (headers == null || headers.isEmpty()) {
            return noRetry
        }

        // 从 header 获取决策
        var strDecision: String = ""
        // Header names are matched without regard to case, lists with no values are skipped, and
        // only the first value of the first matching header is used.
        for (entry in headers) {
            if (!entry.value.isNullOrEmpty() && "x-tt-verify-passport-decision".equals(entry.key, true)) {
                strDecision = entry.value[0]
                break
            }
        }
        if (TextUtils.isEmpty(strDecision)) {
            return noRetry
        }

        // 反序列化 decision
        val decision: JSONObject = try {
            JSONObject(strDecision)
        } catch (e: Exception) {
            AccountLog.w(TAG, "parse decision fail", e)
            return noRetry
        }

        // 从 decision 里面提取 event_params 参数
        val eventParam = decision.optJSONObject("event_params") ?: JSONObject()
        // 上报二次验证开始事件
        monitorVerifyNotify(eventParam)

        // 二次验证是否成功
        var twiceVerifySuccess = false
        // 用来保存重试需要给下一个请求添加的信息
        val reqHeaderMap = mutableMapOf<String, String>()
        // The latch count is one, and each callback counts it down, which lets the await below
        // return.
        var countDownLatch = CountDownLatch(1)

        val success = TwiceVerifyManager.getInstance().startTwiceVerify(decision, object :
            TwiceVerifyResultCallback {
            override fun onSuccess(
                verifyWay: String?,
                verifyTicket: String?,
                bizParams: MutableMap<String, String>?,
                verifyExtraParams: MutableMap<String, Any?>?
            ) {
                AccountLog.i(TAG, "startTwiceVerify callback onSuccess(), verifyWay=$verifyWay, verifyTicket=$verifyTicket, bizParams=$bizParams")

                twiceVerifySuccess = true
                // A null MFA token becomes empty and is then left out of the headers.
                val mfaToken: String = TTTokenManager.getMfaToken() ?: ""
                if (!TextUtils.isEmpty(mfaToken)) {
                    // 透传 token
                    reqHeaderMap.put("x-tt-passport-mfa-token", mfaToken)
                }
                // retry 标志
                reqHeaderMap.put("x-tt-passport-mfa-retry-tag", "1")
                // 回传二次验证的结果数据
                if (!bizParams.isNullOrEmpty()) {
                    val jsonObject = JSONObject()
                    for (entry in bizParams) {
                        // Entries with an empty key or value are dropped, and the sms_code_key
                        // value goes through StringUtils.encryptWithXor before it is put into the
                        // JSON.
                        if (entry.key.isNullOrEmpty() || entry.value.isNullOrEmpty())
                            continue

                        // 短信验证码加密
                        if ("sms_code_key".equals(entry.key, true)) {
                            jsonObject.put(entry.key, StringUtils.encryptWithXor(entry.value))
                        } else {
                            jsonObject.put(entry.key, entry.value)
                        }
                    }
                    // This header is added only when bizParams is non-empty, but it can still hold
                    // an empty JSON object if every entry was dropped.
                    reqHeaderMap.put("x-tt-passport-mfa-retry-params", jsonObject.toString())
                }
                countDownLatch.countDown()
            }

            override fun onFail() {
                AccountLog.i(TAG, "startTwiceVerify callback onFail()")
                countDownLatch.countDown()
            }

        })
        // When startTwiceVerify returns false, no callback is awaited and the request is not
        // retried.
        if (success) {
            try {
                // Blocks until onSuccess or onFail counts down the latch. If the thread is
                // interrupted, the stack trace is printed and the method goes on with whatever
                // twiceVerifySuccess and reqHeaderMap hold at that point.
                countDownLatch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The result is reported as 1 whenever verification started, whether it ended in
            // onSuccess or onFail.
            monitorVerifyResult(eventParam, true)

            // A retry is requested only when onSuccess ran; the header map is returned either way.
            return RequestRetryResult(twiceVerifySuccess, needTwiceVerifyForce, reqHeaderMap)
        } else {
            monitorVerifyResult(eventParam, false)
        }
        return noRetry
    }


    // 上报 passport_mfa_verify_notify
    private fun monitorVerifyNotify(eventParam: JSONObject?) {
        try {
            val params = JSONObject()
            // Copies each non-empty key of event_params into a new object; any throwable is
            // printed and swallowed.
            eventParam?.keys()?.forEach { key ->
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, eventParam.opt(key))
                }
            }
            AccountMonitorUtil.onEventV3("passport_mfa_verify_notify", params)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    // 上报 passport_mfa_verify_result
    private fun monitorVerifyResult(eventParam: JSONObject?, result: Boolean) {
        try {
            val params = JSONObject()

            eventParam?.keys()?.forEach { key ->
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, eventParam.opt(key))
                }
            }
            // The outcome is sent as the string 1 or 0, not as a number.
            if (result) {
                params.put("result", "1")
            } else {
                params.put("result", "0")
            }
            AccountMonitorUtil.onEventV3("passport_mfa_verify_result", params)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
