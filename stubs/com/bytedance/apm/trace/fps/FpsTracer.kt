// Stand-in for the APM SDK's frame-rate tracer: counts the frames drawn between start and stop
// with the platform Choreographer and reports the mean frames per second to the fps callback.
package com.bytedance.apm.trace.fps

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer

class FpsTracer(private val scene: String, private val isSmooth: Boolean) {
    fun interface IFPSCallBack {
        fun fpsCallBack(fps: Double)
    }

    fun interface IDropFrameCallback {
        fun dropFrame(distribution: Map<String, Int>)
    }

    fun interface IHtrFrameCallback {
        fun htrFrame(distribution: Map<String, Int>, estimatedDuration: Long)
    }

    fun interface IBlockTimeCallBack {
        fun blockTime(totalBlockTime: Long, count: Int)
    }

    private var fpsCallBack: IFPSCallBack? = null
    private var frames = 0
    private var startedAtMs = 0L
    private var running = false
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (!running) return
            frames++
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    fun setIFPSCallBack(callBack: IFPSCallBack?) {
        fpsCallBack = callBack
    }

    fun setDropFrameCallback(callback: IDropFrameCallback?) {}

    fun setHtrFrameCallback(callback: IHtrFrameCallback?) {}

    fun setIBlockTimeCallBack(callBack: IBlockTimeCallBack?) {}

    fun start() {
        onMain {
            if (running) return@onMain
            running = true
            frames = 0
            startedAtMs = SystemClock.elapsedRealtime()
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    fun stop() {
        onMain {
            if (!running) return@onMain
            running = false
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            val elapsedMs = SystemClock.elapsedRealtime() - startedAtMs
            if (frames > 0 && elapsedMs > 0) {
                fpsCallBack?.fpsCallBack(frames * 1000.0 / elapsedMs)
            }
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
