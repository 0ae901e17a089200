// Stand-in for the Volcengine RTC SDK's room callbacks (com.ss.bytertc.engine.handler.IRTCRoomEventHandler).
package com.ss.bytertc.engine.handler

import java.nio.ByteBuffer

/** Room events; every method does nothing unless overridden. */
abstract class IRTCRoomEventHandler {
    /** state 0 is a successful join; any other value is the error code. */
    open fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {}

    open fun onLeaveRoom() {}

    /** A remote user's (the voice agent's) binary room message. */
    open fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {}

    /** Network quality 0 (unknown) to 6 (down) of the local user and of each remote one. */
    open fun onNetworkQuality(localUid: String, localTxQuality: Int, localRxQuality: Int, remoteQualities: Map<String, Int>) {}
}
