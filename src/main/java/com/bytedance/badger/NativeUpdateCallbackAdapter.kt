/*
 * Adapts a Kotlin lambda to BadgerNativeUpdateCallback. Each update is logged, and the lambda
 * receives info.copy() instead of info. Any exception the lambda throws is logged rather than
 * thrown back to the caller of onUpdate.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerNativeUpdateCallback
import com.bytedance.badger.data.BadgerUpdateInfo

/**
 * BadgerNativeUpdateCallback的适配器类，将函数类型转换为接口实现
 */
class NativeUpdateCallbackAdapter(private val callback: (BadgerUpdateInfo) -> Unit) : BadgerNativeUpdateCallback {
    override fun onUpdate(info: BadgerUpdateInfo) {
        BadgerLog.info("BadgerCore", "scene complete onUpdate $info")
        val copyInfo = info.copy()
        // runCatching keeps a throwing callback from escaping onUpdate. Only the error message is
        // logged, not the stack trace.
        runCatching {
            callback(copyInfo)
        }.onFailure { error ->
            // 捕获回调异常
            BadgerLog.error("BadgerCore", "Failed to call fullCallback: ${error.message}")
        }
    }
}
