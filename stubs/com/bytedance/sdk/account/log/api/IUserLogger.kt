// Stand-in for the account SDK's logger interface that a host plugs into AccountLog.
package com.bytedance.sdk.account.log.api

interface IUserLogger {
    fun v(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String, throwable: Throwable?)
    fun e(tag: String, msg: String, throwable: Throwable?)
}
