/*
 * Read-only fields that every Badger request exposes; BadgerRequestImpl is one implementation.
 */
package com.bytedance.badger.data

/**
 * Badger 请求参数
 */
interface BadgerRequest {
    val challengeKey: String
    val sceneId: Int
    val deviceId: String
    val timestamp: Long
    val triggerPath: String
}
