// Stand-in for the open SDK's request/response base: the fields travel in a Bundle under "_bytedance_params_*" keys,
// the caller's own extras under "__aweme_open_sdk_params_callback_extra".
package com.bytedance.sdk.open.aweme.common.model

import android.os.Bundle

abstract class BaseReq {
    open fun checkArgs(): Boolean = true
}

abstract class BaseResp() {
    @JvmField var errorCode: Int = 0
    @JvmField var errorMsg: String? = null
    @JvmField var extras: Bundle? = null
    @JvmField var callbackExtras: Bundle = Bundle()

    constructor(bundle: Bundle) : this() {
        errorCode = bundle.getInt(KEY_ERROR_CODE)
        errorMsg = bundle.getString(KEY_ERROR_MSG)
        extras = bundle.getBundle(KEY_EXTRAS)
        callbackExtras = bundle.getBundle(KEY_CALLBACK_EXTRAS) ?: Bundle()
    }

    abstract fun getType(): Int

    open fun checkArgs(): Boolean = true

    open fun toBundle(bundle: Bundle) {
        bundle.putInt(KEY_TYPE, getType())
        bundle.putInt(KEY_ERROR_CODE, errorCode)
        bundle.putString(KEY_ERROR_MSG, errorMsg)
        bundle.putBundle(KEY_EXTRAS, extras)
        bundle.putBundle(KEY_CALLBACK_EXTRAS, callbackExtras)
    }

    companion object {
        const val KEY_TYPE = "_bytedance_params_type"
        const val KEY_ERROR_CODE = "_bytedance_params_error_code"
        const val KEY_ERROR_MSG = "_bytedance_params_error_msg"
        const val KEY_EXTRAS = "_bytedance_params_extra"
        const val KEY_CALLBACK_EXTRAS = "__aweme_open_sdk_params_callback_extra"
    }
}
