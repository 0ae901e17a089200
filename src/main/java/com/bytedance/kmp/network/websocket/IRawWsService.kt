/*
 * Defines a suspending websocket service: register returns an integer id, and the start, stop,
 * send and connected-check calls all take that id.
 */
package com.bytedance.kmp.network.websocket

import com.bytedance.kmp.spi.IKmpService

interface IRawWsService : IKmpService {
  
  /**
   *
   * @param info 连接信息
   * @return 创建的PWSClientId
   */
  suspend fun register(info: RawWebsocketInfo, listener: IRawWsEventListener): Int
  
  suspend fun startConnection(id: Int): Boolean
  
  suspend fun stopConnection(id: Int): Boolean
  
  suspend fun sendMsg(id: Int, msg: RawWebsocketlMsg): Boolean
  
  suspend fun isConnected(id: Int): Boolean
  
}
