package com.bytedance.trae.conversation.brainstorm

import android.content.Context
import com.bytedance.trae.conversation.voice.ConversationStateMessage
import com.bytedance.trae.conversation.voice.network.IVoiceChatApi
import com.bytedance.trae.conversation.voice.rtc.RtcJoinException
import com.bytedance.trae.conversation.voice.rtc.RtcJoinResult
import com.bytedance.trae.conversation.voice.rtc.RtcSessionHandle
import com.bytedance.trae.conversation.voice.rtc.VolcRtcClient
import com.bytedance.trae.conversation.voice.rtc.toException
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One voice chat ("brainstorm"): asks the server for a room with its voice agent, joins it over
 * RTC and reports the session's status, the subtitles of both sides, the agent's conversation
 * state and the RTC measurements to [listener] on the main thread. [onStatusChanged] hears every
 * status, with or without a listener (the holder keeps the session while its screen is closed).
 */
internal class BMVoiceChatSessionManager(
    private val context: Context,
    private val onStatusChanged: (Status) -> Unit = {},
) {
    enum class MessageRole { USER, ASSISTANT }

    enum class PerfEvent { START_REQUESTED, CONFIG_RECEIVED, ROOM_JOINED }

    enum class Status { IDLE, CONNECTING, CONNECTED, ENDED, FAILED }

    interface Listener {
        fun onStatus(status: Status)

        fun onRecognizedText(text: String, role: MessageRole)

        fun onFinalText(text: String, role: MessageRole)

        fun onSubtitleText(text: String, role: MessageRole)

        fun onConversationStateChanged(state: ConversationStateMessage)

        fun onError(error: Throwable)

        fun onLocalAudioVolume(normalized: Float)

        fun onPerfTimestamp(event: PerfEvent, timestampMs: Long)

        fun onRtcAudioProperties(properties: VolcRtcClient.RtcLocalAudioProperties)

        fun onRtcNetworkQuality(local: VolcRtcClient.RtcNetworkQuality, remotes: List<VolcRtcClient.RtcNetworkQuality>)

        fun onRtcAudioInputDeviceStateChanged(deviceId: String, state: Int, error: Int)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var session: RtcSessionHandle? = null
    private var userId: String? = null

    var listener: Listener? = null

    var status: Status = Status.IDLE
        private set

    fun start() {
        if (status != Status.IDLE) return
        setStatus(Status.CONNECTING)
        perf(PerfEvent.START_REQUESTED)
        scope.launch {
            val config = runCatching { IVoiceChatApi.start(SCENE) }.getOrElse { return@launch fail(it) }
            perf(PerfEvent.CONFIG_RECEIVED)
            userId = config.userId
            val result = VolcRtcClient.join(
                context, VolcRtcClient.CallerType.BRAINSTORM,
                config.appId.orEmpty(), config.roomId.orEmpty(), config.userId.orEmpty(), config.token.orEmpty(), rtcListener,
            )
            if (result is RtcJoinResult.Accepted) session = result.session else result.toException()?.let(::fail)
        }
    }

    /** Leaves the room; the session ends for good. */
    fun end() {
        if (status == Status.ENDED || status == Status.FAILED) return
        leave()
        setStatus(Status.ENDED)
        scope.cancel()
    }

    private fun fail(error: Throwable) {
        if (status == Status.ENDED || status == Status.FAILED) return
        leave()
        emit { emitError(it, error) }
        setStatus(Status.FAILED)
    }

    private fun leave() {
        session?.let(VolcRtcClient::leave)
        session = null
    }

    private fun setStatus(next: Status) {
        status = next
        onStatusChanged(next)
        emit { emitStatus(it, next) }
    }

    private fun perf(event: PerfEvent) {
        val now = System.currentTimeMillis()
        emit { emitPerfTimestamp(it, event, now) }
    }

    /** Runs [block] for the listener on the main thread, after what was emitted before it. */
    private fun emit(block: suspend (Listener) -> Unit) {
        scope.launch { listener?.let { block(it) } }
    }

    /** A subtitle: the speaker's own words are the user's, the others the agent's; a definite one is final. */
    private fun onSubtitles(json: String) {
        val items = runCatching { JsonParser.parseString(json).asJsonObject.getAsJsonArray("data") }.getOrNull() ?: return
        items.forEach { item ->
            val subtitle = item.asJsonObject
            val text = subtitle.get("text")?.asString ?: return@forEach
            val role = if (subtitle.get("userId")?.asString == userId) MessageRole.USER else MessageRole.ASSISTANT
            emit { emitSubtitleText(it, text, role) }
            if (subtitle.get("definite")?.asBoolean == true) emit { emitFinalText(it, text, role) } else emit { emitRecognizedText(it, text, role) }
        }
    }

    private val rtcListener = object : VolcRtcClient.Listener {
        override fun onJoined() {
            scope.launch {
                if (status != Status.CONNECTING) return@launch
                setStatus(Status.CONNECTED)
                perf(PerfEvent.ROOM_JOINED)
            }
        }

        override fun onError(error: RtcJoinException) {
            scope.launch { fail(error) }
        }

        override fun onBinaryMessage(uid: String, message: ByteArray) {
            val (kind, json) = VolcRtcClient.decodeRoomMessage(message) ?: return
            when (kind) {
                "subv" -> onSubtitles(json)
                "conv" -> ConversationStateMessage.parse(json)?.let { state -> emit { emitConversationState(it, state) } }
            }
        }

        override fun onLocalAudioProperties(properties: VolcRtcClient.RtcLocalAudioProperties) {
            emit { emitRtcAudioProperties(it, properties) }
            emit { emitLocalAudioVolume(it, properties.linearVolume / 255f) }
        }

        override fun onNetworkQuality(local: VolcRtcClient.RtcNetworkQuality, remotes: List<VolcRtcClient.RtcNetworkQuality>) =
            emit { emitRtcNetworkQuality(it, local, remotes) }

        override fun onAudioInputDeviceStateChanged(deviceId: String, state: Int, error: Int) =
            emit { emitRtcAudioInputDeviceStateChanged(it, deviceId, state, error) }
    }

    private companion object {
        const val SCENE = "brainstorm"
    }
}
