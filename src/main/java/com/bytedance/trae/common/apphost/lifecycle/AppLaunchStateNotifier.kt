/*
 * Relays app launch events to one registered listener. First-frame and first-feed-show each pass
 * through only on their first call, tracked by volatile flags; milestone calls are forwarded every
 * time. Events raised while no listener is set are dropped, not replayed.
 */
package com.bytedance.trae.common.apphost.lifecycle

import android.util.Log
import com.bytedance.trae.common.apphost.AppHost
import kotlin.jvm.JvmStatic

object AppLaunchStateNotifier {
    interface Listener {
        fun onFirstFrame()
        fun onFirstFeedShow()
        /**
         * Milestone callback; does nothing unless overridden.
         */
        fun onMilestone(name: String, isStart: Boolean, isMainThread: Boolean) {}
    }

    private const val TAG = "AppLaunchState"

    @Volatile
    private var firstFrameNotified: Boolean = false

    @Volatile
    private var firstFeedNotified: Boolean = false

    /**
     * Holds one listener; setListener replaces any earlier one.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        if (AppHost.isDebug()) Log.d(TAG, "setListener called, listener=$listener")
        this.listener = listener
    }

    fun notifyFirstFrame() {
        if (AppHost.isDebug()) Log.d(TAG, "notifyFirstFrame called, alreadyNotified=$firstFrameNotified, listener=${this.listener != null}")
        if (firstFrameNotified) return
        // The flag is set even with no listener, so a listener registered later never gets this
        // event.
        firstFrameNotified = true
        listener?.onFirstFrame()
    }

    fun notifyFirstFeedShow() {
        if (AppHost.isDebug()) Log.d(TAG, "notifyFirstFeedShow called, alreadyNotified=$firstFeedNotified, listener=${this.listener != null}")
        if (firstFeedNotified) return
        firstFeedNotified = true
        listener?.onFirstFeedShow()
    }

    @JvmStatic
    fun notifyMilestone(name: String, isStart: Boolean, isMainThread: Boolean = true) {
        listener?.onMilestone(name = name, isStart = isStart, isMainThread = isMainThread)
    }

    @JvmStatic
    fun notifyMilestone(name: String, isStart: Boolean) {
        notifyMilestone(name = name, isStart = isStart, isMainThread = true)
    }
}
