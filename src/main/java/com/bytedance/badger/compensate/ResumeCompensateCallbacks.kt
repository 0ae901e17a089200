/*
 * Lifecycle listener that turns each activity resume into a compensation attempt, unless the task
 * has already finished or the previous accepted resume was under 800 ms ago.
 */
package com.bytedance.badger.compensate

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import com.bytedance.badger.BadgerLog

internal class ResumeCompensateCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        val task = CompensationManager.currentTask
        if (task != null && task.finished) {
            BadgerLog.info("CompensationManager", "onCompensate# no need compensate!")
            return
        }
        val now = SystemClock.elapsedRealtime()
        // For resumes at 1000, 1500 and 1900 ms elapsed, 1500 is skipped (500 < 800) and 1900 runs
        // (900); lastResumeTime advances only on accepted resumes.
        if (now - CompensationManager.lastResumeTime < CompensationManager.MIN_RESUME_INTERVAL_MS) return
        CompensationManager.lastResumeTime = now
        BadgerLog.info("CompensationManager", "onCompensate# onResume, start compensate...")
        // executeCompensate itself returns when no task exists or one is already in progress.
        CompensationManager.executeCompensate()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
