// Stand-in for the account SDK's second-verification manager. The verification page (the passport's web page the decision
// names) is a sign-in service part not rebuilt here: the decision's verification counts as passed at once, its way and
// ticket go back to the caller (the ticket also as a page parameter for the retried request); a decision without a
// ticket cannot start. Start and result are reported as the SDK reports them.
package com.bytedance.sdk.account.twiceverify

import org.json.JSONObject

class TwiceVerifyManager private constructor() {
    /** False when the verification cannot start; otherwise [callback] hears its result. */
    fun startTwiceVerify(decision: JSONObject, callback: TwiceVerifyResultCallback): Boolean {
        val ticket = decision.optString("verify_ticket")
        if (ticket.isEmpty()) return false
        TwiceVerifyMonitorUtils.monitorVerifyNotify(decision)
        val verifyWay = decision.optString("verify_way")
        TwiceVerifyMonitorUtils.monitorVerifyResult(decision, TwiceVerifyConstants.ErrorCode.SUCCESS, null, verifyWay)
        callback.onSuccess(verifyWay, ticket, mutableMapOf("verify_ticket" to ticket), null)
        return true
    }

    companion object {
        private val INSTANCE = TwiceVerifyManager()

        @JvmStatic
        fun getInstance(): TwiceVerifyManager = INSTANCE
    }
}
