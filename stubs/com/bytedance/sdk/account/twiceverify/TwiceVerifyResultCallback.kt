// Stand-in for the account SDK's second-verification result callback: the way and ticket of a passed verification with
// the page's parameters for the retried request, or a failure.
package com.bytedance.sdk.account.twiceverify

interface TwiceVerifyResultCallback {
    fun onSuccess(verifyWay: String?, verifyTicket: String?, bizParams: MutableMap<String, String>?, verifyExtraParams: MutableMap<String, Any?>?)

    fun onFail()
}
