// Stand-in for the account SDK's trace manager: the id of the trace running on this thread, if any.
package com.bytedance.sdk.account.trace

object TraceManager {
    private val current = ThreadLocal<String?>()

    @JvmStatic
    fun getTraceId(): String? = current.get()
}
