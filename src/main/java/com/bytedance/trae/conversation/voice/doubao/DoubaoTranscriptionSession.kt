/*
 * Runs one short speech-to-text attempt: it starts a PCM recorder, loads a credential, opens a
 * WebSocket, sends a config frame and then audio frames, and turns server frames into interim and
 * final text for a listener. Recorder, credential and socket callbacks are each posted onto the
 * worker and run only if the session generation still matches; socket callbacks must also match
 * the connection generation, so stale callbacks do nothing. State moves from IDLE through
 * STARTING, CONNECTING, RECORDING and FINALIZING to TERMINAL, and audio captured before the socket
 * opens waits in the prebuffer until the config frame has gone out. Failure, success and
 * cancellation all end in finishTerminal, which tears down the recorder and socket, reports the
 * outcome through the dispatcher and closes the worker.
 */
package com.bytedance.trae.conversation.voice.doubao

import com.bytedance.trae.conversation.voice.AsrCredential
import com.bytedance.trae.conversation.voice.AsrCredentialResult
import com.bytedance.trae.conversation.voice.VoiceTranscriptionInternalStage
import com.bytedance.trae.conversation.voice.VoiceTranscriptionInternalStageListener
import com.bytedance.trae.conversation.voice.VoiceTranscriptionListener
import com.bytedance.trae.conversation.voice.VoiceTranscriptionProvider
import com.bytedance.trae.conversation.voice.VoiceTranscriptionSession
import com.bytedance.trae.conversation.voice.VoiceTranscriptionStatus
import com.bytedance.trae.conversation.voice.voiceTranscriptionElapsedRealtime
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Doubao 单次短语音会话编排器。
 *
 * 会话状态、协议序号、预缓冲、最终文本和错误结果只在 Worker 上修改；
 * 监听器回调交给投递器执行，回调抛出的异常会被捕获，不会影响 Worker。
 */
internal class DoubaoTranscriptionSession(
    private val recorderFactory: PcmAudioRecorderFactory = PcmAudioRecorderFactory { PcmAudioRecorder() },
    private val webSocketFactory: DoubaoWebSocketFactory = OkHttpDoubaoWebSocketFactory,
    private val credentialLoader: DoubaoCredentialLoader = RepositoryDoubaoCredentialLoader,
    private val worker: DoubaoSessionWorker = SingleThreadDoubaoSessionWorker(),
    private val listenerDispatcher: DoubaoListenerDispatcher = MainThreadDoubaoListenerDispatcher(),
    private val requestIdFactory: () -> String = { UUID.randomUUID().toString() },
    private val prebuffer: PcmAudioPrebuffer = PcmAudioPrebuffer(),
    private val elapsedRealtime: () -> Long = ::voiceTranscriptionElapsedRealtime
) : VoiceTranscriptionSession {
    override val provider: VoiceTranscriptionProvider = VoiceTranscriptionProvider.DOUBAO

    /**
     * 启动门禁：会话只允许启动一次。未启动就 [release] 时也会占用它，之后不再允许 start。
     */
    private val startRequested = AtomicBoolean(false)

    /**
     * 投递代际，在 [start] 和 [release] 时递增。排队中的监听器回调只有在该值未变化时才会执行，
     * 从而丢弃过期的回调。
     */
    private val deliveryGeneration = AtomicLong(0L)

    /**
     * 活动会话代际，在 [start] 和会话终止时递增；携带旧代际的任务会因此失效。
     */
    private var generation = 0L

    /** [isRunning] 读取的活动标志。 */
    @Volatile
    private var active = false

    // Current phase. It is moved to TERMINAL only by finishTerminal, and after that isCurrent
    // rejects every posted task.
    private var state = State.IDLE
    // Set in startInternal and cleared in finishTerminal; while it is null, dispatchToListener
    // sends nothing.
    private var listener: VoiceTranscriptionListener? = null
    private var recorder: PcmAudioRecorderContract? = null
    private var webSocket: DoubaoWebSocket? = null
    private var requestId: String? = null
    private var activeCredential: AsrCredential? = null
    private var finalTimeoutTask: DoubaoSessionScheduledTask? = null
    // Next protocol sequence number, reset to 1 for each connection attempt: the config frame
    // takes 1 and the audio frames take 2, 3 and so on.
    private var sequence = 1
    // Set when the recorder reports it has stopped; if that happens before the socket opens,
    // handleWebSocketOpen goes straight to finalizing.
    private var captureStopped = false
    private var stopRequested = false
    // Last non-empty interim text, used to drop repeats and as the final text when the last
    // response carries none.
    private var latestRecognizedText: String? = null
    // Allows exactly one forced credential refresh after an authentication failure while still
    // connecting.
    private var authenticationRefreshUsed = false

    /**
     * WebSocket 连接尝试的代际。新连接、认证刷新和会话终止都会使其递增；
     * 旧连接的回调因代际不再匹配而被忽略。
     */
    private var connectionGeneration = 0L

    /**
     * 最近一个尚未发送的音频块。下一块到来时它作为普通音频帧发送，
     * 结束时作为最后一帧发送。
     */
    private var pendingAudioChunk: ByteArray? = null

    // Written from the caller's thread and read on the worker; stage reports are skipped while it
    // is null.
    @Volatile
    private var internalStageListener: VoiceTranscriptionInternalStageListener? = null
    override fun setInternalStageListener(listener: VoiceTranscriptionInternalStageListener) {
        this.internalStageListener = listener
    }

    override val isRunning: Boolean
        get() = active

    // A second call throws IllegalStateException. Otherwise it marks the session active, drops
    // listener callbacks still queued on the dispatcher, and posts startInternal under the new
    // generation.
    override fun start(listener: VoiceTranscriptionListener) {
        if (!startRequested.compareAndSet(false, true)) {
            throw IllegalStateException("Doubao session can only be started once")
        }
        // This must be set before the task is posted, because isCurrent rejects every task while
        // active is false.
        active = true
        deliveryGeneration.incrementAndGet()
        val sessionGeneration = ++generation
        worker.execute {
            startInternal(sessionGeneration, listener)
        }
    }

    // The generation is captured at call time, so a stop issued after the session ended is dropped
    // on the worker. With ignoreFinalText the session cancels at once and reports STOPPED.
    // Otherwise only the recorder is asked to stop, and the final text comes later through
    // handleRecorderStopped and the last server frame.
    override fun stop(ignoreFinalText: Boolean) {
        val sessionGeneration = generation
        worker.execute {
            if (!isCurrent(sessionGeneration)) {
                return@execute
            }
            if (ignoreFinalText) {
                finishCancelled(notifyStopped = true)
            } else {
                requestRecorderStop()
            }
        }
    }

    // Bumping the delivery generation first discards callbacks already queued on the dispatcher.
    // If start never ran, this takes the start gate so later starts throw, and simply closes the
    // worker. Otherwise it posts a cancel that reports no STOPPED status.
    override fun release() {
        deliveryGeneration.incrementAndGet()
        if (startRequested.compareAndSet(false, true)) {
            worker.close()
            return
        }
        val sessionGeneration = generation
        worker.execute {
            if (!isCurrent(sessionGeneration)) {
                return@execute
            }
            finishCancelled(notifyStopped = false)
        }
    }

    // The recorder starts before the credential is requested, so audio captured while connecting
    // lands in the prebuffer. A recorder that throws is still timed as ENGINE_INIT and ends the
    // session with AUDIO.
    private fun startInternal(sessionGeneration: Long, startListener: VoiceTranscriptionListener) {
        if (!isCurrent(sessionGeneration) || state != State.IDLE) {
            return
        }
        listener = startListener
        state = State.STARTING
        notifyStatus(VoiceTranscriptionStatus.STARTING)

        val startedRecorderAt = elapsedRealtime()
        try {
            val startedRecorder = recorderFactory.create()
            recorder = startedRecorder
            startedRecorder.start(recorderListener(sessionGeneration))
        } catch (_: Throwable) {
            reportInternalStage(VoiceTranscriptionInternalStage.ENGINE_INIT, elapsedSince(startedRecorderAt))
            fail(DoubaoTranscriptionFailureReason.AUDIO)
            return
        }
        reportInternalStage(VoiceTranscriptionInternalStage.ENGINE_INIT, elapsedSince(startedRecorderAt))
        if (!isCurrent(sessionGeneration)) {
            return
        }

        state = State.CONNECTING
        notifyStatus(VoiceTranscriptionStatus.CONNECTING)
        requestCredential(sessionGeneration, forceRefresh = false)
    }

    // The loader's callback may arrive on another thread. The wait is timed there and the result
    // is then posted back to the worker under the session generation. A loader that throws
    // synchronously reports the wait and ends the session with CREDENTIAL.
    private fun requestCredential(sessionGeneration: Long, forceRefresh: Boolean) {
        val credentialStartedAt = elapsedRealtime()
        try {
            credentialLoader.load(forceRefresh) { credentialResult ->
                val credentialWaitMs = elapsedSince(credentialStartedAt)
                post(sessionGeneration) {
                    reportInternalStage(VoiceTranscriptionInternalStage.CREDENTIAL_WAIT, credentialWaitMs)
                    handleCredentialResult(sessionGeneration, credentialResult)
                }
            }
        } catch (_: Throwable) {
            reportInternalStage(VoiceTranscriptionInternalStage.CREDENTIAL_WAIT, elapsedSince(credentialStartedAt))
            fail(DoubaoTranscriptionFailureReason.CREDENTIAL)
        }
    }

    // Acts only while CONNECTING; a result that arrives after the session moved on is ignored.
    private fun handleCredentialResult(sessionGeneration: Long, result: AsrCredentialResult) {
        if (state != State.CONNECTING) {
            return
        }
        when (result) {
            is AsrCredentialResult.Success -> connect(sessionGeneration, result.credential)
            is AsrCredentialResult.Failure -> fail(DoubaoTranscriptionFailureReason.CREDENTIAL)
        }
    }

    // Each attempt gets a fresh non-blank connect ID, which is also stored as requestId and sent
    // as the user uid in the config JSON. The attempt resets the sequence to 1 and bumps
    // connectionGeneration so that callbacks from earlier attempts are ignored.
    private fun connect(sessionGeneration: Long, credential: AsrCredential) {
        val connectId = try {
            requestIdFactory().also {
                require(it.isNotBlank()) { "connect ID must not be blank" }
            }
        } catch (_: Throwable) {
            fail(DoubaoTranscriptionFailureReason.CONNECTION)
            return
        }
        activeCredential = credential
        requestId = connectId
        sequence = 1
        val attemptGeneration = ++connectionGeneration
        val connectStartedAt = elapsedRealtime()
        // Shared by all callbacks of this attempt, so CONNECT is reported once, by whichever of
        // open, closing, closed or failure arrives first.
        val connectStageReported = AtomicBoolean(false)
        val openedWebSocket = try {
            webSocketFactory.connect(
                request = buildWebSocketRequest(connectId, credential),
                listener = webSocketListener(
                    sessionGeneration = sessionGeneration,
                    attemptGeneration = attemptGeneration,
                    connectStartedAt = connectStartedAt,
                    connectStageReported = connectStageReported
                )
            )
        } catch (_: Throwable) {
            reportInternalStage(VoiceTranscriptionInternalStage.CONNECT, elapsedSince(connectStartedAt))
            fail(DoubaoTranscriptionFailureReason.CONNECTION)
            return
        }
        // If the session or attempt is no longer current when the factory returns, the returned
        // socket is cancelled instead of stored.
        if (isCurrentConnection(sessionGeneration, attemptGeneration)) {
            webSocket = openedWebSocket
        } else {
            runCatching { openedWebSocket.cancel() }
        }
    }

    // Recorder callbacks are posted to the worker and dropped once the session generation changes;
    // a recorder error ends the session with AUDIO.
    private fun recorderListener(sessionGeneration: Long): PcmAudioRecorderContract.Listener =
        object : PcmAudioRecorderContract.Listener {
            override fun onAudioChunk(chunk: ByteArray) {
                post(sessionGeneration) {
                    handleAudioChunk(chunk)
                }
            }

            override fun onAudioVolume(volume: Float) {
                post(sessionGeneration) {
                    dispatchToListener { it.onLocalAudioVolume(volume) }
                }
            }

            override fun onStopped() {
                post(sessionGeneration) {
                    handleRecorderStopped()
                }
            }

            override fun onError(error: Throwable) {
                post(sessionGeneration) {
                    fail(DoubaoTranscriptionFailureReason.AUDIO)
                }
            }
        }

    // Durations are measured when the callback fires, before posting, so time spent waiting in the
    // worker queue is not counted. A text message ends the session with PROTOCOL, and closing or
    // closed ends it with CONNECTION. On success, finishTerminal bumps connectionGeneration before
    // closing the socket, so the socket's own close callbacks are then ignored.
    private fun webSocketListener(
        sessionGeneration: Long,
        attemptGeneration: Long,
        connectStartedAt: Long,
        connectStageReported: AtomicBoolean
    ): DoubaoWebSocketListener =
        object : DoubaoWebSocketListener {
            override fun onOpen(webSocket: DoubaoWebSocket) {
                val openedAt = elapsedRealtime()
                val connectDurationMs = elapsedBetween(connectStartedAt, openedAt)
                postConnection(sessionGeneration, attemptGeneration) {
                    reportConnectStageOnce(connectStageReported, connectDurationMs)
                    handleWebSocketOpen(webSocket, openedAt)
                }
            }

            override fun onBinaryMessage(webSocket: DoubaoWebSocket, bytes: ByteArray) {
                postConnection(sessionGeneration, attemptGeneration) {
                    handleServerFrame(bytes)
                }
            }

            override fun onTextMessage(webSocket: DoubaoWebSocket) {
                postConnection(sessionGeneration, attemptGeneration) {
                    fail(DoubaoTranscriptionFailureReason.PROTOCOL)
                }
            }

            override fun onClosing(webSocket: DoubaoWebSocket) {
                val connectDurationMs = elapsedSince(connectStartedAt)
                postConnection(sessionGeneration, attemptGeneration) {
                    reportConnectStageOnce(connectStageReported, connectDurationMs)
                    fail(DoubaoTranscriptionFailureReason.CONNECTION)
                }
            }

            override fun onClosed(webSocket: DoubaoWebSocket) {
                val connectDurationMs = elapsedSince(connectStartedAt)
                postConnection(sessionGeneration, attemptGeneration) {
                    reportConnectStageOnce(connectStageReported, connectDurationMs)
                    fail(DoubaoTranscriptionFailureReason.CONNECTION)
                }
            }

            override fun onFailure(webSocket: DoubaoWebSocket, failure: DoubaoWebSocketFailure) {
                val connectDurationMs = elapsedSince(connectStartedAt)
                postConnection(sessionGeneration, attemptGeneration) {
                    reportConnectStageOnce(connectStageReported, connectDurationMs)
                    handleWebSocketFailure(sessionGeneration, webSocket, failure)
                }
            }
        }

    // An authentication failure while still CONNECTING gets one retry: the attempt is invalidated,
    // the failed socket is dropped and cancelled, and a forced credential refresh runs the connect
    // path again while the state stays CONNECTING. A second authentication failure, or one after
    // the socket opened, ends with AUTHENTICATION. Other failures end with CONNECTION, and the
    // HTTP status is passed on.
    private fun handleWebSocketFailure(
        sessionGeneration: Long,
        failedWebSocket: DoubaoWebSocket,
        failure: DoubaoWebSocketFailure
    ) {
        val authenticationFailure = failure.isAuthenticationFailure
        if (state == State.CONNECTING && authenticationFailure && !authenticationRefreshUsed) {
            authenticationRefreshUsed = true
            connectionGeneration += 1
            if (webSocket === failedWebSocket) {
                webSocket = null
            }
            runCatching { failedWebSocket.cancel() }
            activeCredential = null
            requestId = null
            requestCredential(sessionGeneration, forceRefresh = true)
            return
        }
        fail(
            reason = if (authenticationFailure) {
                DoubaoTranscriptionFailureReason.AUTHENTICATION
            } else {
                DoubaoTranscriptionFailureReason.CONNECTION
            },
            httpStatusCode = failure.httpStatusCode
        )
    }

    // Sends the config frame first, then drains the prebuffer through queueAudioChunk, which holds
    // back the newest chunk. If the recorder has already stopped, it finalizes straight from
    // CONNECTING and sends that held chunk as the last frame; otherwise it enters RECORDING.
    private fun handleWebSocketOpen(openedWebSocket: DoubaoWebSocket, openedAt: Long) {
        if (state != State.CONNECTING) {
            return
        }
        webSocket = openedWebSocket
        val configFrame = DoubaoAsrProtocol.encodeFullClientRequest(
            sequence = nextSequence(),
            requestJson = buildConfigJson()
        )
        val configSent = sendFrame(configFrame)
        // 握手阶段包含初始配置帧的发送，发送失败时同样上报。
        reportInternalStage(VoiceTranscriptionInternalStage.HANDSHAKE, elapsedSince(openedAt))
        if (!configSent) {
            return
        }
        // The return inside forEach leaves handleWebSocketOpen, because a failed send has already
        // moved the session to TERMINAL.
        prebuffer.drain().forEach { chunk ->
            if (!queueAudioChunk(chunk)) {
                return
            }
        }
        if (captureStopped) {
            beginFinalizing()
        } else {
            state = State.RECORDING
            notifyStatus(VoiceTranscriptionStatus.RECORDING)
        }
    }

    // Before the socket opens, chunks go into the prebuffer, and an overflow ends the session with
    // PREBUFFER_OVERFLOW. During RECORDING chunks are sent one chunk late. In every other state
    // they are dropped.
    private fun handleAudioChunk(chunk: ByteArray) {
        if (chunk.isEmpty()) {
            return
        }
        when (state) {
            State.STARTING,
            State.CONNECTING -> {
                try {
                    prebuffer.append(chunk)
                } catch (_: PcmAudioPrebufferOverflowException) {
                    fail(DoubaoTranscriptionFailureReason.PREBUFFER_OVERFLOW)
                }
            }
            State.RECORDING -> queueAudioChunk(chunk)
            State.IDLE,
            State.FINALIZING,
            State.TERMINAL -> Unit
        }
    }

    // Sends the chunk held before and keeps the new one, so one chunk is always in hand to be
    // flagged as last. For chunks A, B and C: A is held, B sends A, C sends B, and beginFinalizing
    // sends C with isLast. Returns false only when the send failed.
    private fun queueAudioChunk(chunk: ByteArray): Boolean {
        val previousChunk = pendingAudioChunk
        pendingAudioChunk = chunk
        if (previousChunk != null && !sendAudioFrame(previousChunk, isLast = false)) {
            return false
        }
        return true
    }

    // The flag is set in every state so that handleWebSocketOpen can see a stop that arrived
    // before the socket opened.
    private fun handleRecorderStopped() {
        captureStopped = true
        when (state) {
            State.STARTING,
            State.CONNECTING -> {
                // WebSocket 打开后消耗预缓冲并决定是否进入 FINALIZING。
            }
            State.RECORDING -> beginFinalizing()
            State.IDLE,
            State.FINALIZING,
            State.TERMINAL -> Unit
        }
    }

    // Stops the recorder at most once, and only in a live state. Finalizing follows from the
    // recorder's onStopped callback, not from here. A stop that throws ends the session with
    // AUDIO.
    private fun requestRecorderStop() {
        if (state !in setOf(State.STARTING, State.CONNECTING, State.RECORDING) || stopRequested) {
            return
        }
        stopRequested = true
        runCatching { recorder?.stop() }
            .onFailure { fail(DoubaoTranscriptionFailureReason.AUDIO) }
    }

    // Also accepts CONNECTING, for the path from handleWebSocketOpen. With no held chunk, an empty
    // last frame is sent. The state check after the send covers nextSequence or the send having
    // ended the session. The timeout then fails with FINAL_TIMEOUT if no last response arrives
    // within 10 s for the same generation.
    private fun beginFinalizing() {
        if (state != State.RECORDING && state != State.CONNECTING) {
            return
        }
        state = State.FINALIZING
        val finalChunk = pendingAudioChunk ?: ByteArray(0)
        pendingAudioChunk = null
        if (!sendAudioFrame(finalChunk, isLast = true) || state != State.FINALIZING) {
            return
        }
        notifyStatus(VoiceTranscriptionStatus.FINALIZING)
        val sessionGeneration = generation
        finalTimeoutTask = worker.schedule(FINAL_RESPONSE_TIMEOUT_MS) {
            if (isCurrent(sessionGeneration) && state == State.FINALIZING) {
                fail(DoubaoTranscriptionFailureReason.FINAL_TIMEOUT)
            }
        }
    }

    private fun sendAudioFrame(chunk: ByteArray, isLast: Boolean): Boolean {
        val frame = DoubaoAsrProtocol.encodeAudioRequest(
            sequence = nextSequence(),
            pcm = chunk,
            isLast = isLast
        )
        return sendFrame(frame)
    }

    // A missing socket, a false return and a thrown exception all count as not accepted and end
    // the session with SEND, so callers only need to stop on false.
    private fun sendFrame(frame: ByteArray): Boolean {
        val accepted = runCatching { webSocket?.send(frame) ?: false }.getOrDefault(false)
        if (!accepted) {
            fail(DoubaoTranscriptionFailureReason.SEND)
        }
        return accepted
    }

    // An undecodable frame ends the session with PROTOCOL, and an error response ends it with
    // SERVER, carrying the code, message and log ID. A non-last response is interim text. A last
    // response is valid only while FINALIZING; its text becomes the final text, or the latest
    // interim text if it is null or empty, so an empty final string is possible.
    private fun handleServerFrame(frame: ByteArray) {
        val response = try {
            DoubaoAsrProtocol.decodeServerResponse(frame)
        } catch (_: Throwable) {
            fail(DoubaoTranscriptionFailureReason.PROTOCOL)
            return
        }

        if (response.kind == DoubaoAsrResponseKind.ERROR) {
            fail(
                reason = DoubaoTranscriptionFailureReason.SERVER,
                serverCode = response.errorCode,
                serverMessage = response.errorMessage,
                serverLogId = response.logId
            )
            return
        }

        if (!response.isLast) {
            dispatchRecognizedText(response.recognizedText)
            return
        }

        if (state != State.FINALIZING) {
            fail(DoubaoTranscriptionFailureReason.PROTOCOL)
            return
        }
        finishSuccess(response.recognizedText?.takeIf(String::isNotEmpty) ?: latestRecognizedText.orEmpty())
    }

    // Only RECORDING and FINALIZING forward text. Null, empty and consecutive repeated strings are
    // dropped.
    private fun dispatchRecognizedText(text: String?) {
        if (state != State.RECORDING && state != State.FINALIZING) {
            return
        }
        val recognizedText = text?.takeIf(String::isNotEmpty) ?: return
        if (recognizedText == latestRecognizedText) {
            return
        }
        latestRecognizedText = recognizedText
        dispatchToListener { it.onRecognizedText(recognizedText) }
    }

    // Returns the current value and advances it; the first call after a reset returns 1 and leaves
    // 2.
    private fun nextSequence(): Int {
        val current = sequence
        if (current == Int.MAX_VALUE) {
            // 序号已耗尽：终止会话，而不是让序号溢出。
            fail(DoubaoTranscriptionFailureReason.SEND)
            return Int.MAX_VALUE
        }
        sequence = current + 1
        return current
    }

    // Does nothing once the session has ended, so a chain of failures reports only the first
    // error. An example is sendFrame failing after nextSequence has already failed.
    private fun fail(
        reason: DoubaoTranscriptionFailureReason,
        httpStatusCode: Int? = null,
        serverCode: Int? = null,
        serverMessage: String? = null,
        serverLogId: String? = null
    ) {
        if (state == State.TERMINAL) {
            return
        }
        val error = DoubaoTranscriptionException(
            reason = reason,
            httpStatusCode = httpStatusCode,
            serverCode = serverCode,
            serverMessage = serverMessage,
            serverLogId = serverLogId
        )
        finishTerminal(
            closeGracefully = false,
            notifyStopped = true,
            finalText = null,
            error = error
        )
    }

    // Graceful end: the socket gets a normal close, and the listener receives the final text
    // followed by STOPPED.
    private fun finishSuccess(text: String) {
        finishTerminal(
            closeGracefully = true,
            notifyStopped = true,
            finalText = text,
            error = null
        )
    }

    private fun finishCancelled(notifyStopped: Boolean) {
        finishTerminal(
            closeGracefully = false,
            notifyStopped = notifyStopped,
            finalText = null,
            error = null
        )
    }

    // Accepts the attempt outcome and ignores it.
    override fun reportAttemptOutcome(
        outcome: String,
        inputStateWhenFinal: String,
        failureReason: String
    ) = Unit

    // Runs once. It bumps both generations so that every queued task and socket callback is
    // dropped, cancels the final timeout and clears the buffers. On a graceful end the recorder,
    // which has already reported stopping, is only released, and the socket is closed with code
    // 1000 or cancelled if that close fails. Otherwise the recorder is stopped and the socket
    // cancelled. Listener calls go out in the order final text, error, STOPPED, and the worker
    // closes last.
    private fun finishTerminal(
        closeGracefully: Boolean,
        notifyStopped: Boolean,
        finalText: String?,
        error: DoubaoTranscriptionException?
    ) {
        if (state == State.TERMINAL) {
            return
        }
        state = State.TERMINAL
        active = false
        generation += 1
        finalTimeoutTask?.cancel()
        finalTimeoutTask = null
        prebuffer.clear()
        pendingAudioChunk = null
        activeCredential = null
        connectionGeneration += 1
        requestId = null

        val startedRecorder = recorder
        recorder = null
        if (!closeGracefully) {
            runCatching { startedRecorder?.stop() }
        }
        runCatching { startedRecorder?.release() }

        val startedWebSocket = webSocket
        webSocket = null
        if (closeGracefully) {
            val normalClosed = runCatching {
                startedWebSocket?.close(NORMAL_CLOSURE_CODE, reason = null) ?: true
            }.getOrDefault(false)
            if (!normalClosed) {
                runCatching { startedWebSocket?.cancel() }
            }
        } else {
            runCatching { startedWebSocket?.cancel() }
        }

        val currentListener = listener
        if (currentListener != null) {
            if (finalText != null) {
                dispatchToListener(currentListener) { it.onFinalText(finalText) }
            }
            if (error != null) {
                dispatchToListener(currentListener) { it.onError(error) }
            }
            if (notifyStopped) {
                dispatchToListener(currentListener) { it.onStatus(VoiceTranscriptionStatus.STOPPED) }
            }
        }
        listener = null
        worker.close()
    }

    private fun notifyStatus(status: VoiceTranscriptionStatus) {
        dispatchToListener { it.onStatus(status) }
    }

    private fun dispatchToListener(callback: (VoiceTranscriptionListener) -> Unit) {
        val currentListener = listener ?: return
        dispatchToListener(currentListener, callback)
    }

    // Captures the delivery generation when the callback is queued. If start or release bumps it
    // before the dispatcher runs the callback, the callback is dropped. finishTerminal does not
    // bump it, so its outcome calls still arrive.
    private fun dispatchToListener(
        currentListener: VoiceTranscriptionListener,
        callback: (VoiceTranscriptionListener) -> Unit
    ) {
        val expectedDeliveryGeneration = deliveryGeneration.get()
        runCatching {
            listenerDispatcher.dispatch {
                if (deliveryGeneration.get() == expectedDeliveryGeneration) {
                    runCatching { callback(currentListener) }
                }
            }
        }
    }

    // Currency is checked when the task runs, not when it is posted, so a session that ended in
    // between drops the task.
    private fun post(sessionGeneration: Long, task: () -> Unit) {
        worker.execute {
            if (isCurrent(sessionGeneration)) {
                task()
            }
        }
    }

    private fun postConnection(sessionGeneration: Long, attemptGeneration: Long, task: () -> Unit) {
        worker.execute {
            if (isCurrentConnection(sessionGeneration, attemptGeneration)) {
                task()
            }
        }
    }

    private fun reportConnectStageOnce(reported: AtomicBoolean, durationMs: Long) {
        if (reported.compareAndSet(false, true)) {
            reportInternalStage(VoiceTranscriptionInternalStage.CONNECT, durationMs)
        }
    }

    // Negative durations are clamped to zero, and listener exceptions are swallowed.
    private fun reportInternalStage(stage: VoiceTranscriptionInternalStage, durationMs: Long) {
        runCatching {
            internalStageListener?.onStageDuration(stage, durationMs.coerceAtLeast(0L))
        }
    }

    private fun elapsedSince(startedAt: Long): Long = elapsedBetween(startedAt, elapsedRealtime())

    // Clamps a backwards clock reading to zero; for example, a start of 500 and an end of 480 give
    // 0.
    private fun elapsedBetween(startedAt: Long, endedAt: Long): Long =
        (endedAt - startedAt).coerceAtLeast(0L)

    // All three conditions must hold: active is false before start and after finishTerminal,
    // TERMINAL blocks late work, and the generation ties a task to the run it was posted for.
    private fun isCurrent(sessionGeneration: Long): Boolean =
        active && state != State.TERMINAL && generation == sessionGeneration

    private fun isCurrentConnection(sessionGeneration: Long, attemptGeneration: Long): Boolean =
        isCurrent(sessionGeneration) && connectionGeneration == attemptGeneration

    // The URL, app key, resource ID and token come from the credential, and the connect ID header
    // carries the per-attempt ID.
    private fun buildWebSocketRequest(
        connectId: String,
        credential: AsrCredential
    ): DoubaoWebSocketRequest =
        DoubaoWebSocketRequest(
            url = credential.webSocketUrl,
            headers = linkedMapOf(
                HEADER_APP_KEY to credential.appKey,
                HEADER_RESOURCE_ID to credential.resourceId,
                HEADER_TOKEN to credential.token,
                HEADER_CONNECT_ID to connectId
            )
        )

    // Needs requestId and activeCredential set by connect. A missing value throws, as does a
    // request without a corpus object or without a context object inside it.
    private fun buildConfigJson(): String {
        val currentRequestId = requireNotNull(requestId) { "request ID is unavailable" }
        val credential = requireNotNull(activeCredential) { "credential is unavailable" }
        val request = credential.requestConfig.request.deepCopy()
        val corpus = request.getAsJsonObject("corpus")
            ?: throw IllegalArgumentException("request corpus is unavailable")
        val context = corpus.getAsJsonObject("context")
            ?: throw IllegalArgumentException("request context is unavailable")
        // 嵌套的 context 对象以 JSON 字符串形式发送；只修改深拷贝，不影响凭据中的请求配置。
        corpus.addProperty("context", context.toString())

        return JsonObject().apply {
            add("user", JsonObject().apply {
                addProperty("uid", currentRequestId)
            })
            add("audio", JsonObject().apply {
                addProperty("format", "pcm")
                addProperty("codec", "raw")
                addProperty("rate", 16000)
                addProperty("bits", 16)
                addProperty("channel", 1)
            })
            add("request", request)
        }.toString()
    }

    // Phases in order of progression; a session only moves forward and never leaves TERMINAL.
    private enum class State {
        IDLE,
        STARTING,
        CONNECTING,
        RECORDING,
        FINALIZING,
        TERMINAL
    }

    companion object {
        /**
         * How long FINALIZING waits for the last server response before failing.
         */
        private const val FINAL_RESPONSE_TIMEOUT_MS = 10_000L
        /**
         * Standard WebSocket status code for a normal closure.
         */
        private const val NORMAL_CLOSURE_CODE = 1_000
        private const val HEADER_APP_KEY = "X-Api-App-Key"
        private const val HEADER_RESOURCE_ID = "X-Api-Resource-Id"
        private const val HEADER_TOKEN = "X-Api-Token"
        private const val HEADER_CONNECT_ID = "X-Api-Connect-Id"
    }
}
