/*
 * A base model that keeps a concurrent map of tagged objects and closes them when the model is
 * cleared. setTagIfAbsent stores a value only under a free key and returns whatever value the key
 * then holds, and getTag reads that value back. clear first marks the model cleared, then closes
 * each Closeable value, empties the map and finally calls onCleared for subclass cleanup.
 */
package com.bytedance.android.anniex.lite.flow.base.model

import java.io.Closeable
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

abstract class AnnieXModel {


    @Volatile
    private var mCleared = false

    private val mBagOfTags: ConcurrentHashMap<String, Any?>? by lazy {
        ConcurrentHashMap<String, Any?>()
    }

    protected open fun onCleared() {

    }

    fun clear() {
        mCleared = true
        /**
         * Since clear() is final, this method is still called on mock objects
         * and in those cases, mBagOfTags is null. It'll always be empty though
         * because setTagIfAbsent(String, T) and getTag(String) are final
         */
        mBagOfTags?.let {
            it.forEach { entry ->
                entry.value?.let { value -> closeWithRuntimeException(value) }
            }
        }
        mBagOfTags?.clear()

        this.onCleared()
    }

    /**
     * For example, if the key already holds A, asking to set B leaves A in place and returns A,
     * and if the key is absent, B is stored and returned.
     */
    fun <T> setTagIfAbsent(key: String, newValue: T): T {
        var previous: T? = null
        mBagOfTags?.let {
            @Suppress("UNCHECKED_CAST")
            previous = it.get(key) as T?
            if (previous == null) {
                it.put(key, newValue)
            }
        }
        val result = previous ?: newValue
        // Once the model is cleared, the returned object is closed at once, whether it was stored
        // earlier or just now, so a tag added late does not stay open.
        if (mCleared && result != null) {
            closeWithRuntimeException(result)
        }
        return result
    }

    fun <T> getTag(key: String): T? {
        return if (mBagOfTags == null) {
            null
        } else {
            mBagOfTags?.let {
                @Suppress("UNCHECKED_CAST")
                it.get(key) as T?
            }
        }
    }

    companion object {
        /**
         * Only Closeable values are closed, and an IOException is rethrown wrapped in a
         * RuntimeException, which ends the closing loop in clear at that value.
         */
        private fun closeWithRuntimeException(`object`: Any?) {
            if (`object` is Closeable) {
                try {
                    `object`.close()
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }

            }
        }
    }
}
