package com.bytedance.kmp.cinterop.cronet.websocket

import com.bytedance.kmp.cinterop.cronet.bridge.WsBridgeConnectionState

/** Connection state of a native websocket client: the bridge's connection states. */
typealias NativeConnectionState = WsBridgeConnectionState
