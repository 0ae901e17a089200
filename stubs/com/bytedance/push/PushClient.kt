// Stands in for the maker's push SDK (its push channel and server are not rebuilt): it keeps the
// handler the app registers and hands it each message the push channel delivers.
package com.bytedance.push

import android.content.Context

object PushClient {

    private var handler: ((String) -> Unit)? = null

    fun register(context: Context, handler: (String) -> Unit) {
        this.handler = handler
    }

    /** A message arrived on the push channel. */
    fun onMessageArrived(message: String) {
        handler?.invoke(message)
    }
}
