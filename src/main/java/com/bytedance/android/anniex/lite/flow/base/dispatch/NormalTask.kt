/*
 * Immutable value holding a task's type, bid, session id and optional URI, compared field by
 * field.
 */
package com.bytedance.android.anniex.lite.flow.base.dispatch

import android.net.Uri

data class NormalTask(
    val taskType: String,
    val bid: String,
    val sessionId: String,
    val uri: Uri?
)
