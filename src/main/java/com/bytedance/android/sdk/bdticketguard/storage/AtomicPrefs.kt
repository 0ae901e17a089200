/*
 * Wraps a SharedPreferences instance so that grouped reads and edits run while holding one
 * monitor, moduleLock, which callers may pass in to share with other code. read and write hand the
 * raw preferences or a fresh editor to a caller block inside that monitor. write applies
 * asynchronously, while writeWithResult commits synchronously and turns a false commit or any
 * thrown error into TGResult.Failure. The single-key getters and exportSpUnprotected do not take
 * the monitor.
 */
package com.bytedance.android.sdk.bdticketguard.storage

import android.content.SharedPreferences
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.io.IOException

/**
 * 原子化的 SharedPreferences 封装类
 *
 * 通过模块锁保证 read/write 操作的原子性。
 */
class AtomicPrefs(
    private val prefs: SharedPreferences,
    val moduleLock: Any = Any()
) {

    /**
     * 原子读取操作
     */
    fun <T> read(block: (SharedPreferences) -> T): T {
        synchronized(moduleLock) {
            return block(exportSpUnprotected())
        }
    }

    /**
     * 读取字符串（允许null）
     */
    fun getString(key: String, defaultVal: String? = null): String? = prefs.getString(key, defaultVal)

    /**
     * 读取字符串（非null）
     */
    fun getStringNonNull(key: String, defaultVal: String = ""): String {
        // The platform return type is nullable, so the elvis makes the result non-null by falling
        // back to defaultVal.
        return prefs.getString(key, defaultVal) ?: defaultVal
    }

    /**
     * 读取布尔值
     */
    fun getBoolean(key: String, defaultVal: Boolean = false): Boolean {
        return prefs.getBoolean(key, defaultVal)
    }

    /**
     * 读取长整型
     */
    fun getLong(key: String, defaultVal: Long = 0): Long {
        return prefs.getLong(key, defaultVal)
    }

    /**
     * 读取整型
     */
    fun getInt(key: String, defaultVal: Int = 0): Int {
        return prefs.getInt(key, defaultVal)
    }

    /**
     * 原子写入操作（异步提交）
     */
    fun write(block: (SharedPreferences.Editor) -> Unit) {
        synchronized(moduleLock) {
            val editor = exportSpUnprotected().edit()
            block(editor)
            // apply only queues the disk write, so leaving the monitor does not mean the data is
            // persisted, and write failures are not reported to the caller.
            editor.apply()
        }
    }

    /**
     * 原子写入并明确返回提交结果
     */
    fun writeWithResult(block: (SharedPreferences.Editor) -> Unit): TGResult<Unit> {
        synchronized(moduleLock) {
            return try {
                val editor = exportSpUnprotected().edit()
                block(editor)
                val committed = editor.commit()
                if (!committed) {
                    // Throwing here lets the single catch below turn a rejected commit and any
                    // error from block into the same Failure.
                    throw IOException("commit failed")
                }
                TGResult.Success(Unit)
            } catch (e: Throwable) {
                TGResult.Failure(e)
            }
        }
    }

    /**
     * 导出SP实例（不带锁）
     */
    fun exportSpUnprotected(): SharedPreferences = prefs
}
