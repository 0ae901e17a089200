/*
 * Deprecated logging callback that takes a tag and a message; use ITicketGuardLogger instead.
 */
package com.bytedance.android.sdk.bdticketguard

@Deprecated(message = "待删除，后续统一迁移到 ITicketGuardLogger 接口，因为有模块还在用目前先保留", replaceWith = ReplaceWith("ITicketGuardLogger"))
interface ILogger {
    fun log(tag: String, msg: String)
}
