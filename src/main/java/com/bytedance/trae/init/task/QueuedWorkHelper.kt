/*
 * Patches android.app.QueuedWork by reflection, at most once per process: init swaps its static
 * sFinishers list, under that list's own lock, for a list whose poll always returns null.
 */
package com.bytedance.trae.init.task

import android.util.Log

/**
 * SharedPreferences.apply() queues its disk write on QueuedWork, and the system waits for every
 * queued write when an Activity or Service stops, which can stall the main thread. init swaps
 * QueuedWork's list of pending waits for one that never hands a wait out: the writes still happen
 * on QueuedWork's own thread, the main thread no longer blocks on them.
 */
object QueuedWorkHelper {
    private const val TAG = "QueuedWorkHelper"

    @Volatile
    var installed: Boolean = false
        private set

    fun init() {
        // installed turns true only after a successful swap, so a failed attempt leaves it false
        // and a later init call tries again.
        if (installed) return
        try {
            val field = Class.forName("android.app.QueuedWork").getDeclaredField("sFinishers")
            field.isAccessible = true
            synchronized(field.get(null) ?: return) {
                field.set(null, NoWaitList())
            }
            installed = true
        } catch (e: ReflectiveOperationException) {
            // Only reflection failures are caught and logged; other exception types reach the
            // caller.
            Log.w(TAG, "QueuedWork not patched", e)
        }
    }

    private class NoWaitList : java.util.LinkedList<Runnable>() {
        override fun poll(): Runnable? = null
    }
}
