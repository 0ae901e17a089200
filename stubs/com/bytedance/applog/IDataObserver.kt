// Stand-in for the maker's analytics SDK: the observer of device ids, the remote header and A/B config.
package com.bytedance.applog

import org.json.JSONObject

interface IDataObserver {
    fun onIdLoaded(did: String?, iid: String?, ssid: String?)

    fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String?,
        oldIid: String?,
        newIid: String?,
        oldSsid: String?,
        newSsid: String?,
    )

    fun onRemoteConfigGet(changed: Boolean, config: JSONObject?)

    fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject?)

    fun onAbVidsChange(vids: String?, extVids: String?)
}
