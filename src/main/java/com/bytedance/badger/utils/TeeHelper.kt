/*
 * Double-checked lazy singleton around one TeeProvider, built with a TeeEventListener for tracking
 * events.
 */
package com.bytedance.badger.utils

import android.content.Context
import com.bytedance.bd_sec_tee.core.TeeProvider
import com.bytedance.bd_sec_tee.core.model.TeeConfig

/**
 * The process's one TEE provider for badger, built on first use; its tracking events go to the
 * badger monitor.
 */
internal class TeeHelper private constructor(context: Context) {
    val service = TeeProvider(
        TeeConfig.Builder(context)
            .tracetEvent(TeeEventListener())
            .build()
    )

    companion object {
        @Volatile
        private var instance: TeeHelper? = null

        fun getInstance(context: Context): TeeHelper {
            // Once the instance is built, the volatile read skips the lock. Inside the lock, the
            // second check keeps two racing threads from building two providers. Only the first
            // caller's context is ever used.
            return instance ?: synchronized(this) {
                instance ?: TeeHelper(context).also { instance = it }
            }
        }
    }
}
