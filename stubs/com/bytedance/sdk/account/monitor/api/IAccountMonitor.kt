// Stand-in for the account SDK's monitor interface: takes one event with its params; true when it was reported.
package com.bytedance.sdk.account.monitor.api

import org.json.JSONObject

interface IAccountMonitor {
    fun onEvent(event: String, params: JSONObject?): Boolean
}
