// Stand-in for the account SDK's activity tracker: the top activity, whether the app is in the foreground,
// listeners for the switch to the foreground, and the time since the SDK was set up.
package com.bytedance.sdk.account.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object ActivityStack {
    interface SwitchListener {
        fun onForeground() {}
        fun onBackground() {}
    }

    private val activities = CopyOnWriteArrayList<WeakReference<Activity>>()
    private val listeners = CopyOnWriteArrayList<SwitchListener>()
    private var started = 0
    private var startTime = -1L
    private var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        if (application === app) return
        application = app
        startTime = SystemClock.elapsedRealtime()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(WeakReference(activity))
            }

            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) listeners.forEach { it.onForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) listeners.forEach { it.onBackground() }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.removeAll { it.get() == null || it.get() === activity }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    @JvmStatic
    fun getTopActivity(): Activity? = activities.lastOrNull { it.get() != null }?.get()

    @JvmStatic
    fun isAppForeground(): Boolean = started > 0

    @JvmStatic
    fun registerSwitchListener(listener: SwitchListener) {
        listeners.addIfAbsent(listener)
    }

    /** Milliseconds since the SDK was set up, or -1 before that. */
    @JvmStatic
    fun getDurationFromAppStart(): Long = if (startTime < 0) -1 else SystemClock.elapsedRealtime() - startTime
}
