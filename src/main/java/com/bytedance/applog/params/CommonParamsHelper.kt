/*
 * Turns an event name and parameters JSON string into a string; also toggles logging and destroys.
 */
package com.bytedance.applog.params

interface CommonParamsHelper {
    fun handleEvent(event: String, paramsJsonString: String): String

    fun setLogEnable(enabled: Boolean)

    fun destroy()
}
