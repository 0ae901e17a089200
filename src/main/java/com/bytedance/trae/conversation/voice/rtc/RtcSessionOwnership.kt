/*
 * Tracks the single session handle that currently owns RTC. replace issues increasing ids and
 * displaces any current holder. release clears only a matching handle, so a stale handle cannot
 * drop a newer session.
 */
package com.bytedance.trae.conversation.voice.rtc

internal class RtcSessionOwnership {
    private var nextId: Long = 0L
    private var active: RtcSessionHandle? = null

    fun replace(): RtcSessionHandle {
        nextId += 1L
        val handle = RtcSessionHandle(nextId)
        active = handle
        return handle
    }

    fun isActive(handle: RtcSessionHandle): Boolean {
        return active == handle
    }

    fun release(handle: RtcSessionHandle): Boolean {
        if (active != handle) return false
        active = null
        return true
    }

    fun releaseCurrent(): RtcSessionHandle? {
        val current = active
        active = null
        return current
    }
}
