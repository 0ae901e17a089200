// Stand-in for the Volcengine RTC SDK's engine (com.ss.bytertc.engine.RTCVideo), which no registry serves: rooms are joined locally, no media flows.
package com.ss.bytertc.engine

import android.content.Context
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import org.json.JSONObject
import java.util.concurrent.Executors

/** One engine per app id; its callbacks arrive on the engine's own thread, as the SDK's do. */
class RTCVideo private constructor(val appId: String, private var handler: IRTCVideoEventHandler?) {
    internal val callbackThread = Executors.newSingleThreadExecutor { Thread(it, "rtc-callback") }
    private val rooms = mutableListOf<RTCRoom>()
    var isAudioCapturing = false
        private set

    fun setRtcVideoEventHandler(handler: IRTCVideoEventHandler?): Int {
        this.handler = handler
        return 0
    }

    fun createRTCRoom(roomId: String): RTCRoom = RTCRoom(this, roomId).also { synchronized(rooms) { rooms += it } }

    fun startAudioCapture() {
        isAudioCapturing = true
    }

    fun stopAudioCapture() {
        isAudioCapturing = false
    }

    internal fun reportError(code: Int) {
        callbackThread.execute { handler?.onError(code) }
    }

    companion object {
        @Volatile
        private var instance: RTCVideo? = null

        /** Null without an app id, as the SDK gives for a failed create. */
        @JvmStatic
        fun createRTCVideo(context: Context?, appId: String?, handler: IRTCVideoEventHandler?, eglContext: Any?, parameters: JSONObject?): RTCVideo? {
            if (appId.isNullOrBlank()) return null
            return RTCVideo(appId, handler).also { instance = it }
        }

        @JvmStatic
        fun destroyRTCVideo() {
            instance?.callbackThread?.shutdown()
            instance = null
        }
    }
}
