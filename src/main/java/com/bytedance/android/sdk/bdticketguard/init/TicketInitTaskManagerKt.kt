/*
 * Maps a task state to a Boolean: true on success, false on failure, null otherwise.
 */
@file:JvmName("TicketInitTaskManagerKt")

package com.bytedance.android.sdk.bdticketguard.init

fun InitTaskState.toBoolean(): Boolean? {
    return when (this) {
        InitTaskState.SUCCESS -> true
        InitTaskState.FAILED -> false
        InitTaskState.NOT_STARTED -> null
        else -> null
    }
}
