package com.bytedance.trae.conversation.voice.rtc

import android.content.Context
import com.ss.bytertc.engine.ChannelProfile
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import java.nio.ByteBuffer

/**
 * The one RTC engine of the app, shared by voice input and voice chat: one caller holds the room at
 * a time, the engine is kept while its app id stays the same, and events of a replaced session are
 * dropped. Events arrive on the engine's thread.
 */
internal object VolcRtcClient {
    enum class CallerType { TRANSCRIPTION, BRAINSTORM }

    /** The microphone level: linear and non-linear volume, 0–255. */
    data class RtcLocalAudioProperties(val linearVolume: Int, val nonlinearVolume: Int)

    /** A user's network quality, 0 (unknown) to 6 (down). */
    data class RtcNetworkQuality(val uid: String, val txQuality: Int, val rxQuality: Int)

    interface Listener {
        fun onJoined()

        fun onError(error: RtcJoinException)

        fun onBinaryMessage(uid: String, message: ByteArray)

        fun onLocalAudioProperties(properties: RtcLocalAudioProperties)

        fun onNetworkQuality(local: RtcNetworkQuality, remotes: List<RtcNetworkQuality>)

        fun onAudioInputDeviceStateChanged(deviceId: String, state: Int, error: Int)
    }

    private val ownership = RtcSessionOwnership()
    private var engine: RTCVideo? = null
    private var engineGeneration = 0L
    private var room: RTCRoom? = null
    private var caller: CallerType? = null
    private var listener: Listener? = null

    private val engineHandler = object : IRTCVideoEventHandler() {
        override fun onError(err: Int) = currentListener()?.onError(RtcEngineException(err)) ?: Unit

        override fun onLocalAudioPropertiesReport(linearVolume: Int, nonlinearVolume: Int) =
            currentListener()?.onLocalAudioProperties(RtcLocalAudioProperties(linearVolume, nonlinearVolume)) ?: Unit

        override fun onAudioDeviceStateChanged(deviceId: String, deviceType: Int, deviceState: Int, deviceError: Int) =
            currentListener()?.onAudioInputDeviceStateChanged(deviceId, deviceState, deviceError) ?: Unit
    }

    @Synchronized
    private fun currentListener(): Listener? = listener

    @Synchronized
    fun join(
        context: Context,
        callerType: CallerType,
        appId: String,
        roomId: String,
        userId: String,
        token: String,
        listener: Listener,
    ): RtcJoinResult {
        caller?.let { return RtcJoinResult.Busy(it) }
        if (appId.isBlank() || roomId.isBlank() || userId.isBlank() || token.isBlank()) {
            return RtcJoinResult.InvalidConfig("missing_field")
        }
        val current = engine
        val rtc = when (rtcEngineAppIdAction(current != null, current?.appId, appId)) {
            RtcEngineAppIdAction.Reuse -> reuseRtcEngineWithHandler(current) { it.setRtcVideoEventHandler(engineHandler) }
            RtcEngineAppIdAction.Recreate -> {
                RTCVideo.destroyRTCVideo()
                null
            }
            RtcEngineAppIdAction.Create -> null
        } ?: RTCVideo.createRTCVideo(context.applicationContext, appId, engineHandler, null, null)
            ?.also { engineGeneration += 1 }
        engine = rtc ?: return RtcJoinResult.EngineCreateFailed
        val rtcRoom = runCatching { rtc.createRTCRoom(roomId) }.getOrNull() ?: return RtcJoinResult.RoomCreateFailed
        val handle = ownership.replace()
        rtcRoom.setRTCRoomEventHandler(roomHandler(handle))
        val result = rtcJoinResultFromSdkCode(
            rtcRoom.joinRoom(token, UserInfo(userId, null), RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM, true, true, false)),
            handle,
        )
        if (result !is RtcJoinResult.Accepted) {
            ownership.release(handle)
            rtcRoom.destroy()
            return result
        }
        rtc.startAudioCapture()
        room = rtcRoom
        caller = callerType
        this.listener = listener
        return result
    }

    /** Leaves the room of [handle] (a replaced session leaves nothing) and frees the engine once no session holds it. */
    @Synchronized
    fun leave(handle: RtcSessionHandle) {
        if (!ownership.release(handle)) return
        engine?.stopAudioCapture()
        room?.leaveRoom()
        room?.destroy()
        room = null
        caller = null
        listener = null
        if (shouldDestroyRtcEngine(engineGeneration, engineGeneration, engine != null, true, ownership.isActive(handle))) {
            RTCVideo.destroyRTCVideo()
            engine = null
        }
    }

    /** A room message of the voice agent: its kind ("subv" subtitles, "conv" conversation state) and its JSON. */
    fun decodeRoomMessage(bytes: ByteArray): Pair<String, String>? {
        if (bytes.size < 8) return null
        val length = ByteBuffer.wrap(bytes, 4, 4).int
        if (length < 0 || length > bytes.size - 8) return null
        return String(bytes, 0, 4, Charsets.US_ASCII) to String(bytes, 8, length, Charsets.UTF_8)
    }

    private fun roomHandler(handle: RtcSessionHandle) = object : IRTCRoomEventHandler() {
        private fun target(): Listener? = synchronized(this@VolcRtcClient) { listener.takeIf { ownership.isActive(handle) } }

        override fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {
            if (state == 0) target()?.onJoined() else target()?.onError(RtcRoomStateException(state))
        }

        override fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {
            val bytes = ByteArray(message.remaining()).also { message.get(it) }
            target()?.onBinaryMessage(uid, bytes)
        }

        override fun onNetworkQuality(localUid: String, localTxQuality: Int, localRxQuality: Int, remoteQualities: Map<String, Int>) {
            target()?.onNetworkQuality(
                RtcNetworkQuality(localUid, localTxQuality, localRxQuality),
                remoteQualities.map { (uid, quality) -> RtcNetworkQuality(uid, quality, quality) },
            )
        }
    }
}
