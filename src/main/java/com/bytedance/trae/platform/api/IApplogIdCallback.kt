/*
 * Receives three nullable id strings; onlyOnce defaults to false when not overridden.
 */
package com.bytedance.trae.platform.api

interface IApplogIdCallback {

    /**
     * 需要只在设备发生改变时回调一次时返回true
     */
    fun onlyOnce(): Boolean {
        return false
    }

    fun onGetId(did: String?, iid: String?, ssid: String?)
}
