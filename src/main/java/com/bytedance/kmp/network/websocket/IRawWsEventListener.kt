package com.bytedance.kmp.network.websocket

/**
 * Receives the events of a raw websocket connection registered with IRawWsService.
 */
interface IRawWsEventListener
