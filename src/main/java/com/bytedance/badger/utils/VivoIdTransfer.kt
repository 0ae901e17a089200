package com.bytedance.badger.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.network.CustomReportHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

internal object VivoIdTransfer {

    /**
     * One lazily started thread serves every request, and nothing here quits it.
     */
    private val transferThread by lazy {
        HandlerThread("Badger-VivoId-Transfer").apply { start() }
    }

    internal val transferHandler by lazy {
        Handler(transferThread.getLooper())
    }

    /**
     * Runs function at most once per flag. The latch is counted down even if function throws, so
     * the waiting caller always wakes.
     */
    internal fun runOnce(ab: AtomicBoolean, latch: CountDownLatch, function: () -> Unit) {
        if(ab.compareAndSet(false, true)){
            try {
                function.invoke()
            }finally {
                latch.countDown()
            }
        }
    }

    /**
     * Blocks the caller for up to BadgerConfig.serviceBindTimeout. It must not run on the main or
     * transfer thread, because connection callbacks and posted tasks could not run until the wait
     * ends. On success only the id is set; otherwise the code and message are set.
     */
    fun fetchOpenId(
        context: Context,
        cachedId: Long?,
        setAsyncValue: (Long?, String, Long) -> Boolean
    ): FetchResult {
        val appContext = context.applicationContext
        val servicePending = AtomicBoolean(false)
        val latch = CountDownLatch(1)
        // 0 = pending, 1 = delivered, 2 = timed out
        val resultState = AtomicInteger(0)
        val startTime = System.currentTimeMillis()
        val result = AtomicReference<String?>(null)
        val error = AtomicReference<Throwable?>(null)
        val lock = Any()
        val servicesBound = Ref.BooleanRef()
        val serviceBound = Ref.BooleanRef()
        val unbinder = ServiceUnbindAction(lock, serviceBound, servicesBound, appContext)
        val callback = ServiceBindFailureHandler(
            error,
            servicePending,
            latch,
            unbinder
        )
        val accountBinderRef = AtomicReference<IBinder?>(null)
        val isolatedConnectionRef = Ref.ObjectRef<IsolatedConnection>()
        val accountConnection = AccountConnection(
            finished = servicePending,
            binderRef = accountBinderRef,
            lock = lock,
            bindingStarted = servicesBound,
            appContext = appContext,
            isolatedConnectionRef = isolatedConnectionRef,
            failureHandler = callback,
            bound = serviceBound
        )
        // Created after accountConnection because each refers to the other; the ObjectRef lets
        // AccountConnection reach it later.
        isolatedConnectionRef.element = IsolatedConnection(
            accountBinderRef,
            callback,
            accountConnection,
            resultState,
            result,
            cachedId,
            startTime,
            setAsyncValue,
            servicePending,
            latch,
            unbinder,
            error
        )

        val intent = Intent().apply {
            component = ComponentName(
                BadgerCore.getObfString(8026194130504996565),
                BadgerCore.getObfString(9143154345495417426)
            )
        }
        // Error codes: -1003 bind/service failure, -1000 timeout, -1001 empty id
        try {
            val bound = appContext.bindService(intent, accountConnection, Context.BIND_AUTO_CREATE)
            if (!bound) {
                return FetchResult(
                    null,
                    -1003,
                    "bind account service returned false"
                )
            }
            // Recorded under the shared lock, and only after bindService returned true.
            synchronized(lock) { servicesBound.element = true }
        } catch (t: Throwable) {
            return FetchResult(
                null,
                -1003,
                "${t.javaClass.simpleName}: ${t.message.orEmpty()}"
            )
        }

        val timeout = BadgerConfig.serviceBindTimeout
        if (!latch.await(timeout.value, timeout.unit)) {
            // Marks the request timed out so a result arriving later goes to the timing report
            // instead of being stored. If a result lands first, the CAS fails and that value is
            // dropped here anyway.
            resultState.compareAndSet(0, 2)
            return FetchResult(
                null,
                -1000,
                "Timeout"
            )
        }

        // A reported error wins even if a result was also stored.
        val err = error.get()
        if (err != null) {
            return FetchResult(
                null,
                -1003,
                err.message.orEmpty()
            )
        }

        // Whitespace-only ids count as empty, so "  " gives -1001.
        val openId = result.get().orEmpty().trim()
        if (openId.isEmpty()) {
            return FetchResult(null, -1001, "empty")
        }
        return FetchResult(openId, null, null)
    }

    fun handleLateOpenId(
        id: Long?,
        openId: String,
        syncStart: Long,
        setAsyncValue: (Long?, String, Long) -> Boolean
    ) {
        applyLateOpenId(id, openId, syncStart, setAsyncValue)
    }

    private fun applyLateOpenId(
        id: Long?,
        openId: String,
        syncStart: Long,
        setAsyncValue: (Long?, String, Long) -> Boolean
    ) {
        // Blank ids are dropped without calling setAsyncValue.
        if (openId.isBlank()) {
            BadgerLog.warn("vivo#", "handleLateOpenId: empty openId")
            return
        }
        try {
            val ok = setAsyncValue(id, openId, syncStart)
            if (!ok) {
                BadgerLog.warn("vivo#", "handleLateOpenId: setAsyncValue failed")
                return
            }
            // The report is sent only after setAsyncValue accepted the value. Exceptions from
            // either are logged, not rethrown.
            CustomReportHandler.report(23, ReportMode.GetReport, LateOpenIdCallback(), true)
        } catch (t: Throwable) {
            BadgerLog.error("vivo#", "handleLateOpenId: failed", t)
        }
    }

}
