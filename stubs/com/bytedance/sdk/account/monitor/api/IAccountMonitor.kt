// Stand-in for the account SDK's monitor interface: takes one event with its params; true when it was reported.
package com.bytedance.sdk.account.monitor.api

import com.bytedance.sdk.account.utils.IMonitor
import org.json.JSONObject

interface IAccountMonitor : IMonitor {
    fun onEvent(event: String, params: JSONObject?): Boolean
}
