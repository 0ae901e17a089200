package com.bytedance.trae.conversation.widget

import android.content.Context

/**
 * dp to px
 */
fun Float.dp(context: Context): Float {
    // Example: 8f at density 2.75 gives 22px.
    return this * context.resources.displayMetrics.density
}
