/*
 * Implements every AppLog IDataObserver callback with an empty body: ID loading, remote ID
 * changes, remote header config, AB config and AB vid changes. An instance that receives these
 * notifications therefore takes no action and keeps no state.
 */
package com.bytedance.trae.applog.impl

import com.bytedance.applog.IDataObserver
import org.json.JSONObject

/**
 * 默认的 IDataObserver 实现（所有回调均为空实现）
 */
internal class MultiInstanceAppLogDataObserver : IDataObserver {
    override fun onIdLoaded(did: String?, iid: String?, ssid: String?) {
    }
    
    override fun onRemoteIdGet(updateDeviceId: Boolean, oldDid: String?, newDid: String?, oldIid: String?, newIid: String?, oldSsid: String?, newSsid: String?) {
    }
    
    override fun onRemoteConfigGet(updateHeader: Boolean, localHeader: JSONObject?) {
    }
    
    override fun onRemoteAbConfigGet(updateConfig: Boolean, abConfig: JSONObject?) {
    }
    
    override fun onAbVidsChange(vidsString: String?, extrasMap: String?) {
    }
}
