// Stand-in for the Volcengine RTC SDK's room (com.ss.bytertc.engine.RTCRoom): joining reports the room state; no remote users join.
package com.ss.bytertc.engine

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler

class RTCRoom internal constructor(private val engine: RTCVideo, val roomId: String) {
    private var handler: IRTCRoomEventHandler? = null
    private var joinedUser: String? = null

    fun setRTCRoomEventHandler(handler: IRTCRoomEventHandler?): Int {
        this.handler = handler
        return 0
    }

    /** 0 when the join starts; -1 without a token or user, -2 when already in the room. The result arrives as a room state. */
    fun joinRoom(token: String?, userInfo: UserInfo?, roomConfig: RTCRoomConfig?): Int {
        val uid = userInfo?.uid
        if (token.isNullOrBlank() || uid.isNullOrBlank()) return -1
        if (joinedUser != null) return -2
        joinedUser = uid
        engine.callbackThread.execute { handler?.onRoomStateChanged(roomId, uid, 0, "{\"join_type\":0}") }
        return 0
    }

    fun leaveRoom(): Int {
        joinedUser ?: return -1
        joinedUser = null
        engine.callbackThread.execute { handler?.onLeaveRoom() }
        return 0
    }

    fun destroy() {
        handler = null
        joinedUser = null
    }
}

/** The local user joining a room. */
class UserInfo(val uid: String?, val extraInfo: String?)

/** How a room is joined: profile and what is published and subscribed automatically. */
class RTCRoomConfig(
    val channelProfile: ChannelProfile,
    val isAutoPublish: Boolean,
    val isAutoSubscribeAudio: Boolean,
    val isAutoSubscribeVideo: Boolean,
)

enum class ChannelProfile {
    CHANNEL_PROFILE_COMMUNICATION,
    CHANNEL_PROFILE_CHAT_ROOM,
}
