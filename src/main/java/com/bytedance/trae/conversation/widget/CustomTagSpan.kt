package com.bytedance.trae.conversation.widget

import android.content.Context

/**
 * Scales by display density, e.g. 4f at density 2.0 gives 8f pixels.
 */
private fun Float.dp(context: Context): Float = this * context.resources.displayMetrics.density
