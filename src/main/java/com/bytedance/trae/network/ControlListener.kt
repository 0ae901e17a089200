package com.bytedance.trae.network

/**
 * 控制监听器，用于接收控制指令（如断开连接）
 */
interface ControlListener {
    /**
     * 请求底层网络层断开连接
     * @param reason 断开的原因
     */
    fun onRequireDisconnect(reason: String?)
    /**
     * Asks the lower network layer to connect; reason may be null.
     */
    fun onRequireConnect(reason: String?)
}
