/*
 * Queues tasks for scenes 17 and 23 that hit an empty device ID and reports them again once a DID
 * arrives. compensateEmptyDid stores one PendingTask per scene in pendingTasks and registers a
 * single DID-ready callback. retryPendingTasks, given the DID, drains that map and passes each
 * task to compensate, which sends it through ReportManager.reportUnified. awaitDid instead blocks
 * a caller up to a timeout, keeping a callback in waiters that notifyDidReady invokes with the new
 * DID. pendingTasks and waiters are touched only under lock, and retryUpdateReport raises
 * recursionGuard around ReportManager.updateReport so fallbackInitCore skips while that call runs.
 */
package com.bytedance.badger.compensate

import android.content.Context
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.network.NamedThreadPool
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.report.UnifiedReportContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

internal object DidEmptyCompensator {

    private const val SHARED_PREFS_NAME = "bd_badger"
    private const val LEVEL = "did_fallback#"

    /**
     * Only these scene IDs can be queued by compensateEmptyDid; any other sceneId returns at once.
     */
    private val compensateSceneTasks = setOf(
        17,
        23,
    )

    /**
     * Guards pendingTasks and waiters; registering the DID-ready callback uses the object's own
     * monitor instead.
     */
    private val lock = Any()
    /**
     * Keyed by sceneId, so a second task for the same scene replaces the first until
     * retryPendingTasks drains the map.
     */
    private val pendingTasks = mutableMapOf<Int, PendingTask>()
    /**
     * Keyed by a fresh id from waiterIdGenerator so each awaitDid call removes exactly its own
     * callback.
     */
    private val waiters = mutableMapOf<Long, (String) -> Unit>()
    private val waiterIdGenerator = AtomicLong(0)

    /**
     * Volatile so the unlocked first check in compensateEmptyDid sees a registration made on
     * another thread.
     */
    @Volatile
    private var compensationRegistered = false

    private val recursionGuard = RecursionGuard()

    private val executor = NamedThreadPool(
        "BadgerDidEmptyCompensator",
        coreSize = 1,
        maxSize = 1
    )

    /**
     * 清理场景 17 的待补偿任务。
     */
    fun clearSceneTask() {
        synchronized(lock) {
            pendingTasks.remove(17)
        }
    }

    /**
     * 判断除场景 17 外是否仍有待补偿的任务。
     */
    fun hasPendingTask(): Boolean {
        return synchronized(lock) {
            pendingTasks.values.any { it.sceneId != 17 }
        }
    }

    /**
     * 当 DID 就绪后，对除场景 17 外的待补偿任务发起补偿。
     */
    fun retryPendingTasks(did: String) {
        // Snapshot and clear happen in one locked block, so a task added later stays for the next
        // call; clear also drops scene 17, which is never compensated here.
        val tasksSnapshot = synchronized(lock) {
            pendingTasks.values.filter { it.sceneId != 17 }
                .also { pendingTasks.clear() }
        }
        tasksSnapshot.forEach { task ->
            if (isCompensated(task.sceneId)) {
                return@forEach
            }
            compensate(task, did, CompensateReason.FIRST_START_DID_EMPTY, "did_ready", true)
        }
    }

    /**
     * 注册 init listener，兜底缺失的 initCore。
     */
    fun fallbackInitCore(task: PendingTask) {
        // Skips while retryUpdateReport has the guard raised, so no further init listener is added
        // from inside its own updateReport call.
        if (recursionGuard.get() == true) {
            BadgerLog.warn(LEVEL, "Skip initCore fallback recursion, sceneId=${task.sceneId}")
            return
        }
        val updateScene = task.updateScene
        if (updateScene != null) {
            try {
                BadgerCore.instance.addInitListener(InitReadyHandler(task))
                BadgerLog.info(LEVEL, "Init listener registered for updateReport fallback, sceneId=${task.sceneId}")
            } catch (t: Throwable) {
                BadgerLog.error(LEVEL, "Failed to register init listener", t)
            }
            return
        }
        BadgerLog.warn(LEVEL, "Skip initCore fallback because updateScene is null, sceneId=${task.sceneId}")
    }

    /**
     * 在串行线程池中异步执行任务。
     */
    fun runAsync(taskName: String, task: () -> Unit) {
        try {
            executor.execute(
                object : SimpleTask() {
                    override fun run() {
                        task()
                    }

                    override fun getTaskInfo(): String = taskName
                }
            )
        } catch (t: Throwable) {
            BadgerLog.error(LEVEL, "Failed to execute async task: $taskName", t)
        }
    }

    /**
     * 初始化就绪后重新触发 updateReport。
     */
    fun retryUpdateReport(task: PendingTask) {
        val updateScene = task.updateScene
        if (updateScene != null) {
            // Reset in finally so an exception from updateReport does not leave fallbackInitCore
            // skipping for good.
            recursionGuard.set(true)
            try {
                BadgerLog.info(LEVEL, "Retry updateReport after init ready, sceneId=${task.sceneId}")
                ReportManager.updateReport(updateScene)
            } finally {
                recursionGuard.set(false)
            }
        } else {
            BadgerLog.warn(LEVEL, "Skip retry updateReport because updateScene is null, sceneId=${task.sceneId}")
        }
    }

    private fun isCompensated(sceneId: Int): Boolean {
        // For scene 23 the key read is badger_did_empty_compensated_23; an absent key counts as
        // not compensated.
        val context = BadgerCore.instance.context
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("badger_did_empty_compensated_$sceneId", false)
    }

    /**
     * DID 为空时，为指定场景登记补偿任务并注册 DID 就绪回调。
     */
    fun compensateEmptyDid(task: PendingTask) {
        val sceneId = task.sceneId
        // Example: scene 23 with FIRST_START_DID_EMPTY not disabled and no stored flag gives true;
        // scene 5 gives false and returns without queuing.
        val enableDidCompensation = if (sceneId in compensateSceneTasks) {
            if (BadgerConfig.disableCompensationTypes.contains(CompensateReason.FIRST_START_DID_EMPTY.code)) {
                BadgerLog.warn(LEVEL, "DID empty compensation is disabled, sceneId=$sceneId")
                false
            } else if (!isCompensated(sceneId)) {
                true
            } else {
                BadgerLog.info(LEVEL, "DID empty already compensated, sceneId=$sceneId")
                false
            }
        } else {
            false
        }
        if (!enableDidCompensation) {
            return
        }
        BadgerLog.info(LEVEL, "did is empty, compensate scene=$sceneId")
        val didListener = BadgerCore.instance.didListener
        // Without a DID listener nothing is queued, since no ready callback could ever drain the
        // map.
        if (didListener == null) {
            BadgerLog.warn(LEVEL, "DID listener is null, skip DID empty compensation, sceneId=$sceneId")
            return
        }
        // Rechecked under the lock because the flag may have been set after the first check above.
        synchronized(lock) {
            if (isCompensated(sceneId)) {
                BadgerLog.info(LEVEL, "DID empty already compensated, sceneId=$sceneId")
                return
            }
            pendingTasks[sceneId] = task
        }
        // Double-checked on this object's monitor so the callback is registered at most once; on
        // failure the flag stays false and the next call tries again.
        if (!compensationRegistered) {
            synchronized(this) {
                if (!compensationRegistered) {
                    try {
                        val callback = DidReadyCallback()
                        didListener.registerDidReadyCallback(callback)
                        compensationRegistered = true
                        BadgerLog.info(LEVEL, "DID ready listener registered")
                    } catch (t: Throwable) {
                        compensationRegistered = false
                        BadgerLog.error(LEVEL, "Failed to register DID ready listener", t)
                    }
                }
            }
        }
    }

    private fun removeWaiter(waiterId: Long) {
        synchronized(lock) {
            waiters.remove(waiterId)
        }
    }

    private fun compensate(
        task: PendingTask,
        did: String,
        compensateType: CompensateReason,
        reason: String,
        isReportDidEmpty: Boolean
    ) {
        try {
            // The task was already removed from pendingTasks, so a blank DID drops it without
            // re-queuing.
            if (did.isBlank()) {
                BadgerLog.warn(LEVEL, "Skip precondition compensation because DID is blank, sceneId=${task.sceneId}")
                return
            }
            BadgerLog.info(
                LEVEL,
                "Start precondition compensation, sceneId=${task.sceneId}, reason=$reason, compensateType=$compensateType"
            )
            val context = UnifiedReportContext(
                stage = TriggerStage.manual,
                sceneId = task.sceneId,
                compensateType = compensateType,
                triggerPath = task.triggerPath,
                triggerLogid = task.triggerLogid
            )
            // Any exception here is logged, not rethrown, so one failing task does not stop
            // retryPendingTasks handling the rest.
            ReportManager.reportUnified(context, DidFallbackResultHandler(isReportDidEmpty, task, reason))
        } catch (t: Throwable) {
            BadgerLog.error(LEVEL, "compensation error, sceneId=${task.sceneId}", t)
        }
    }

    private fun notifyWaiters(did: String) {
        // Callbacks are copied under the lock and invoked outside it, so waiters can be added or
        // removed meanwhile; each failure is logged without skipping the others.
        val callbacks = synchronized(lock) { waiters.values.toList() }
        callbacks.forEach { callback ->
            try {
                callback.invoke(did)
            } catch (t: Throwable) {
                BadgerLog.error(LEVEL, "Failed to notify DID waiter", t)
            }
        }
    }

    /**
     * 通知等待 DID 的线程结果已就绪。
     */
    fun notifyDidReady(did: String) {
        notifyWaiters(did)
    }

    /**
     * 等待 DID 就绪，超时后返回当前的 DID。
     */
    fun awaitDid(task: PendingTask, timeoutMs: Long): String {
        val existingDid = BadgerCore.instance.deviceId.takeIf { it.isNotBlank() }
        if (existingDid != null) {
            return existingDid
        }
        // This gate checks LOGIN_DID_EMPTY, while compensateEmptyDid checks FIRST_START_DID_EMPTY.
        if (BadgerConfig.disableCompensationTypes.contains(CompensateReason.LOGIN_DID_EMPTY.code)) {
            BadgerLog.warn(LEVEL, "DID empty fallback is disabled, skip await, sceneId=${task.sceneId}")
            return ""
        }
        val latch = CountDownLatch(1)
        val waiterId = waiterIdGenerator.incrementAndGet()
        // 由等待回调写入就绪的 DID
        val resultRef = Ref.ObjectRef<String>()
        resultRef.element = ""
        synchronized(lock) {
            waiters[waiterId] = DidFallbackCallback(resultRef, task, latch, waiterId)
        }
        // Rechecking after registration covers a DID that arrived between the first check and
        // registration, whose notification this waiter would have missed.
        val immediateDid = BadgerCore.instance.deviceId.takeIf { it.isNotBlank() }
        if (immediateDid != null) {
            removeWaiter(waiterId)
            return immediateDid
        }
        try {
            // The boolean from await is not checked; after a timeout resultRef may still hold the
            // empty string set above.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            BadgerLog.warn(LEVEL, "Await DID ready interrupted")
        } finally {
            // Removal in finally keeps waiters from growing after a timeout or interruption.
            removeWaiter(waiterId)
        }
        val result: String = resultRef.element
        // Example: a timeout with resultRef still empty returns the current deviceId, which may
        // itself be blank.
        return result.ifBlank { BadgerCore.instance.deviceId }
    }

    fun isRecursionGuarded(): Boolean = recursionGuard.get() == true
}
