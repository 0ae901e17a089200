/*
 * Callback contract that delivers the effective connection type as an integer code whenever it
 * changes.
 */
package com.bytedance.trae.network

/**
 * 连接类型监听器，用于接收连接类型变化
 */
interface ConnectionTypeListener {
    fun onEffectiveConnectionTypeChanged(type: Int)
}
