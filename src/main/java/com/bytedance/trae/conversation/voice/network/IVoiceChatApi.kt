package com.bytedance.trae.conversation.voice.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.conversation.voice.VoiceChatApiPaths
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.google.gson.JsonObject

/** Starts a voice chat: the server opens an RTC room with its voice agent and answers how to join it. */
interface IVoiceChatApi {
    @POST("api/stream/v1/voiceChat/start")
    suspend fun startVoiceChat(@Body request: JsonObject): BizResponse<StartVoiceChatData>

    companion object {
        /** The room for [scene] ("brainstorm" or "transcription"); throws when the call fails or answers no data. */
        suspend fun start(scene: String): StartVoiceChatData {
            val service = TraeHttpConnection.createService("voice_chat", IVoiceChatApi::class.java, baseUrl = VoiceChatApiPaths.HOST)
            val response = service.startVoiceChat(JsonObject().apply { addProperty("scene", scene) })
            check(response.isSuccess) { "start voice chat failed: ${response.code}" }
            return checkNotNull(response.data) { "start voice chat answered no room" }
        }
    }
}
