/*
 * Measures the delay from starting a context-reference request until its results are first seen,
 * then reports the count and delay once per request. Callers start with beginRequest, record a
 * positive count with completeRequest, and then report through reportIfVisible or
 * reportOnNextPreDraw. A generation counter goes up on each beginRequest and invalidate call. That
 * counter ties the pending state and any captured reporter to a single request, so late callbacks
 * from older requests are ignored.
 */
package com.bytedance.trae.conversation.tracker

import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * 追踪输入上下文面板的曝光结果数。
 */
internal class InputContextReferenceResultTracker(
    private val menuName: InputTracker.InputContextMenuName,
    private val chatMode: SoloChatMode,
    private val elapsedRealtimeMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val reporter: (InputTracker.InputContextMenuName, Int, Long, SoloChatMode) -> Unit =
        InputTracker::trackReferenceResultView,
) {
    // Holds one request; resultCount stays null until a positive count arrives, and reported
    // blocks a second report.
    private data class RequestState(
        val generation: Long,
        val startTimeMs: Long,
        var resultCount: Int? = null,
        var reported: Boolean = false,
    )

    private var generation: Long = 0L
    private var requestState: RequestState? = null

    fun beginRequest() {
        generation += 1
        requestState = RequestState(
            generation = generation,
            startTimeMs = elapsedRealtimeMs(),
        )
    }

    // Drops the pending request; the bump also disarms every reporter captured before this call.
    fun invalidate() {
        generation += 1
        requestState = null
    }

    fun completeRequest(resultCount: Int) {
        // Non-positive counts are ignored, and only the first count per request is kept: 5 then 8
        // keeps 5.
        if (resultCount <= 0) return
        val state = requestState ?: return
        if (state.reported || state.generation != generation || state.resultCount != null) return
        state.resultCount = resultCount
    }

    fun reportIfVisible(hasVisibleItems: Boolean): Boolean {
        return reportIfVisible(generation, hasVisibleItems)
    }

    // 捕获 generation 可防止前一次请求延迟收到的可见性回报更新下一次面板打开的状态。
    internal fun captureVisibilityReporter(): (Boolean) -> Boolean {
        val capturedGeneration = generation
        return { hasVisibleItems ->
            reportIfVisible(
                expectedGeneration = capturedGeneration,
                hasVisibleItems = hasVisibleItems,
            )
        }
    }

    private fun reportIfVisible(
        expectedGeneration: Long,
        hasVisibleItems: Boolean,
    ): Boolean {
        if (!hasVisibleItems) return false
        val state = requestState ?: return false
        val resultCount = state.resultCount ?: return false
        // The state must match both the current generation and the captured one; a reporter
        // captured at generation 3 does nothing once beginRequest moves it to 4.
        if (state.reported || state.generation != generation || state.generation != expectedGeneration) return false
        state.reported = true
        // The elapsed time is now minus start; for example, 1250 ms minus 1000 ms gives 250 ms.
        reporter(
            menuName,
            resultCount,
            elapsedRealtimeMs() - state.startTimeMs,
            chatMode,
        )
        return true
    }

    /**
     * 在下一次预绘制时，若 RecyclerView 可见且已有子项，则上报曝光和结果计数，
     * 随后移除监听器；视图脱离窗口时同样移除监听器。
     */
    fun reportOnNextPreDraw(recyclerView: RecyclerView) {
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        // With an empty adapter no listeners are registered.
        if (itemCount <= 0) return
        val observer = recyclerView.viewTreeObserver
        lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener
        lateinit var attachStateListener: View.OnAttachStateChangeListener
        val visibilityReporter = captureVisibilityReporter()

        fun removeListeners() {
            if (observer.isAlive) observer.removeOnPreDrawListener(preDrawListener)
            recyclerView.removeOnAttachStateChangeListener(attachStateListener)
        }

        preDrawListener = ViewTreeObserver.OnPreDrawListener {
            if (recyclerView.isShown && recyclerView.childCount > 0) {
                removeListeners()
                visibilityReporter(true)
            }
            // Returning true lets drawing go on; the listener stays until the view is shown with
            // children or detaches.
            true
        }
        attachStateListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = Unit

            override fun onViewDetachedFromWindow(view: View) {
                removeListeners()
            }
        }
        recyclerView.addOnAttachStateChangeListener(attachStateListener)
        observer.addOnPreDrawListener(preDrawListener)
        // Asks for a layout pass, so a traversal, and with it the pre-draw callback, can follow.
        recyclerView.requestLayout()
    }
}
