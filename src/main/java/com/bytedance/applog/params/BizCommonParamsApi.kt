/*
 * Declares a keyed parameter store: values are set with an optional context map or tied to a
 * LifecycleOwner, read back by key, removed or cleared, with settings for capability, rule config
 * and lifecycle use.
 */
package com.bytedance.applog.params

import androidx.lifecycle.LifecycleOwner
import org.json.JSONException

interface BizCommonParamsApi {
    /**
     * Every set variant declares JSONException, so Java callers must catch or rethrow it; get,
     * remove and clear declare none.
     */
    @Throws(JSONException::class)
    fun set(key: String, value: Any?)
    @Throws(JSONException::class)
    fun setWithLifecycle(key: String, value: Any?, valueLifecycle: LifecycleOwner)
    @Throws(JSONException::class)
    fun set(key: String, value: Any?, context: Map<String, Any>?)
    @Throws(JSONException::class)
    fun setWithLifecycle(
        key: String,
        value: Any?,
        context: Map<String, Any>?,
        valueLifecycle: LifecycleOwner
    )

    fun get(key: String): Any?
    fun setCacheCapability(capability: Int)

    fun setRuleConfig(configJsonArray: String)
    fun remove(key: String)
    fun clear()
    fun setLifecycleEnable(enable: Boolean)
}
