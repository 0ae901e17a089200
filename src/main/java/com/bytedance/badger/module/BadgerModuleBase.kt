package com.bytedance.badger.module

import android.content.Context
import android.util.Log
import com.bytedance.badger.Badger
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.IBadgerData
import com.bytedance.badger.tlv.NativeInvoker
import org.json.JSONException
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeoutException

abstract class BadgerModuleBase {

    fun execute(config: String?, token: Long): BadgerResult {
        val start = System.nanoTime()
        val context = Badger.context
        return try {
            // A null config reaches getInfo as an empty string.
            getInfo(context, config ?: "", BadgerRequestData(token))
        } catch (e: Throwable) {
            // The logging call is guarded so a failing logger cannot escape execute; every
            // throwable ends as Failure(-1000).
            try {
                Badger.log(Log.ERROR, "BadgerModuleBase", "execute error", e)
            } catch (ignored: Throwable) {
            }
            // Flattens the message to one line, swaps double quotes for single ones and caps it at
            // 256 characters; a null message prints as "null".
            val message = "${e::class.java.name}: ${e.message?.replace("\n", " ")?.replace("\"", "'")?.let { if (it.length > 256) it.substring(0, 256) else it }}"
            BadgerResult.Failure(-1000, message)
        }
    }

    /**
     * 执行获取信息，抛出的异常由 execute 转为 Failure
     */
    @Throws(
        IOException::class,
        InterruptedException::class,
        NoSuchAlgorithmException::class,
        TimeoutException::class,
        JSONException::class
    )
    protected abstract fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult

    /**
     * Hands the native core a value that arrived after the request of this token had timed out,
     * with the time it took; true when the core takes it.
     */
    fun checkFeature(token: Long?, data: IBadgerData, elapsedMs: Long): Boolean {
        if (token == null) return false
        return NativeInvoker.request(LATE_VALUE_EVENT) {
            putLong(token)
            putString(data.toString())
            putLong(elapsedMs)
        }.isSuccess()
    }

    private companion object {
        /** The native core's event for a late module value. */
        const val LATE_VALUE_EVENT = 1593108244
    }

    /**
     * 为 getInfo 提供请求数据补充
     * token 与一次请求关联
     */
    data class BadgerRequestData(val token: Long)
}
