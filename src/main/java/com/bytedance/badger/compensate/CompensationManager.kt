/*
 * Keeps one pending compensation attempt and replays it on activity resume. onCompensateTrigger
 * accepts only error codes -1104 and -1103, creates or refreshes currentTask under lock, and
 * registers ResumeCompensateCallbacks once. Each resume then calls executeCompensate, which marks
 * the task inProgress and submits a CompensateTask. Once CompensateCallback sets finished, later
 * triggers and resumes do nothing further.
 */
package com.bytedance.badger.compensate

import android.app.Application
import com.bytedance.badger.Badger
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.network.NamedThreadPool
import com.bytedance.badger.network.ResponseBundle
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.utils.BadgerException
import org.json.JSONException
import org.json.JSONObject

internal object CompensationManager {

    private val executor = NamedThreadPool("BadgerCompensationManager", 1, 2)

    @Volatile
    private var callbacksRegistered = false

    @Volatile
    internal var lastResumeTime = 0L

    /**
     * Null until the first qualifying trigger; after that, the same CompTask object is reused and
     * updated in place.
     */
    @Volatile
    internal var currentTask: CompTask? = null

    /**
     * Guards compound reads and writes of currentTask's fields, and is shared with
     * CompensateCallback.
     */
    internal val lock = Any()

    const val MIN_RESUME_INTERVAL_MS = 800L

    /**
     * 统一补发触发入口
     */
    fun onCompensateTrigger(
        triggerStage: TriggerStage,
        request: BadgerRequest?,
        throwable: Throwable?
    ) {
        // 补发功能统一开关（若关闭，所有触发均跳过）
        if (request == null) {
            BadgerLog.warn("CompensationManager", "onCompensate# close compensate or request is null")
            return
        }

        if (!BadgerConfig.enableBadger || !BadgerCore.instance.isInitialized) return

        if (BadgerConfig.disableCompensationTypes.contains(CompensateReason.NON_FOREGROUND_COMPENSATE.getCode())) {
            BadgerLog.warn("CompensationManager", "onCompensate# don't compensate for not-foreground")
            return
        }

        // Unlocked fast path: once a task has succeeded, every further trigger returns here.
        val existing = currentTask
        if (existing != null && existing.finished) {
            BadgerLog.info("CompensationManager", "onCompensate# has compensate,return.")
            return
        }

        BadgerLog.info("CompensationManager", "onCompensate# need compensate, triggerState=$triggerStage...")
        // Takes errorCode from the BadgerException, or 0 when throwable is null, so a null
        // throwable is always ignored below.
        val cause = (throwable as BadgerException?)?.errorCode ?: 0
        if (cause != -1104 && cause != -1103) {
            BadgerLog.warn("CompensationManager", "onCompensate# ignore!")
            return
        }
        // Either creates the task or overwrites the unfinished one with the latest request and
        // cause and resets both flags; a -1103 trigger followed by a -1104 trigger leaves one task
        // with cause -1104.
        synchronized(lock) {
            val task = currentTask
            if (task == null) {
                currentTask = CompTask(
                    false, false, request, triggerStage,
                    triggerStage == TriggerStage.periodic_first, cause, System.currentTimeMillis()
                )
            } else {
                task.request = request
                task.triggerStage = triggerStage
                task.isFirstReport = triggerStage == TriggerStage.periodic_first
                task.cause = cause
                task.finished = false
                task.inProgress = false
            }
        }
        // 注册一次性的返回前台补发监听
        if (!callbacksRegistered) {
            val app = Badger.context.applicationContext as? Application
            if (app != null) {
                // Double-checked under the object monitor, so concurrent triggers register the
                // callbacks only once.
                synchronized(this) {
                    if (!callbacksRegistered) {
                        app.registerActivityLifecycleCallbacks(ResumeCompensateCallbacks())
                        callbacksRegistered = true
                        BadgerLog.info("CompensationManager", "onCompensate# activityLifecycleCallbacks registered")
                    }
                }
            }
        }
    }

    fun executeCompensate() {
        // The check-and-set of inProgress happens under lock, so two quick resumes cannot both
        // submit the same task; submission itself runs outside the lock.
        val task = synchronized(lock) {
            val t = currentTask ?: return
            if (t.finished) {
                BadgerLog.info("CompensationManager", "executeCompensate## has finished,return")
                return
            }
            if (t.inProgress) {
                BadgerLog.info("CompensationManager", "executeCompensate## compensate in process...return")
                return
            }
            t.inProgress = true
            t
        }
        try {
            executor.execute(CompensateTask(task))
        } catch (throwable: Exception) {
            BadgerLog.error("CompensationManager", "attemptCompensationIfNeeded# execute error", throwable)
        }
    }

    /**
     * Returns data.error_code from a JSON body, or -1 for an empty body, malformed JSON or a
     * missing data object; optInt yields 0 when data lacks error_code, which callers count as
     * success. For example, {"data":{"error_code":0}} gives 0 and {"msg":"x"} gives -1.
     */
    fun parseErrorCode(res: ResponseBundle): Int {
        var code = -1
        if (res.body.isEmpty()) return code
        try {
            val data = JSONObject(res.body).optJSONObject("data")
            if (data != null) {
                code = data.optInt("error_code")
            }
            BadgerLog.debug("CompensationManager", "onCompensate# response code=$code")
        } catch (e: JSONException) {
            BadgerLog.error("CompensationManager", "parse response body failed", e)
        }
        return code
    }
}
