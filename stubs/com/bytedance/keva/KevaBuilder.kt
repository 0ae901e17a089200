// Stand-in for the maker's Keva key-value store setup: holds the context Keva repos open with.
package com.bytedance.keva

import android.content.Context

class KevaBuilder private constructor() {

    @Volatile
    internal var context: Context? = null
        private set

    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    companion object {
        private val INSTANCE = KevaBuilder()

        @JvmStatic
        fun getInstance(): KevaBuilder = INSTANCE
    }
}
