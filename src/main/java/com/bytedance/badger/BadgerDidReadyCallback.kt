/*
 * Single-method callback that is given a device id string.
 */
package com.bytedance.badger

interface BadgerDidReadyCallback {
    fun onDidReady(deviceId: String)
}
