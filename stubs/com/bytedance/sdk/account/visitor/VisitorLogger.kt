// Stand-in for the account SDK's guest-session logger: the guest session's lines go to the account log.
package com.bytedance.sdk.account.visitor

import com.bytedance.sdk.account.log.AccountLog

object VisitorLogger {
    fun d(tag: String, msg: String) = AccountLog.d(tag, msg)

    fun i(tag: String, msg: String) = AccountLog.i(tag, msg)

    fun e(tag: String, msg: String) = AccountLog.e(tag, msg)

    /** A debug line that is built only when it is written. */
    fun onlyDebug(tag: String, msg: () -> String) = AccountLog.d(tag, msg())
}
