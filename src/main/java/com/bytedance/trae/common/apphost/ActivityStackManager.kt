/*
 * Fed by the Application's lifecycle callbacks. Creation appends to a list and destruction removes
 * from it, while resume and pause move a single reference.
 */
package com.bytedance.trae.common.apphost

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the app's activities: the top of the stack (created, not yet destroyed) and the one
 * resumed now.
 */
class ActivityStackManager : Application.ActivityLifecycleCallbacks {

    private val stack = ArrayList<Activity>()

    /**
     * The most recently created live activity, not necessarily the visible one. If A and then B
     * are created and B is destroyed, this is A again; it is null when none are left.
     */
    val currentActivity: Activity?
        get() = stack.lastOrNull()

    var resumActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        resumActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a late pause of an older activity cannot clear the one resumed
        // after it.
        if (resumActivity === activity) resumActivity = null
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
