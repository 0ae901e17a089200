// Stand-in for the account SDK's default logger: writes to android.util.Log.
package com.bytedance.sdk.account.log.internal

import android.util.Log
import com.bytedance.sdk.account.log.api.IUserLogger

class DefaultLogger : IUserLogger {
    override fun v(tag: String, msg: String) { Log.v(tag, msg) }
    override fun d(tag: String, msg: String) { Log.d(tag, msg) }
    override fun i(tag: String, msg: String) { Log.i(tag, msg) }
    override fun w(tag: String, msg: String, throwable: Throwable?) { Log.w(tag, msg, throwable) }
    override fun e(tag: String, msg: String, throwable: Throwable?) { Log.e(tag, msg, throwable) }
}
