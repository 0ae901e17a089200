// Stand-in for the open SDK's request/response base: the fields travel in a Bundle under "_bytedance_params_*" keys,
// the caller's own extras under "__aweme_open_sdk_params_callback_extra".
package com.bytedance.sdk.open.aweme.common.model

import android.os.Bundle
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData

abstract class BaseReq() {
    @JvmField var extras: Bundle = Bundle()
    @JvmField var callerPackage: String? = null
    @JvmField var callerLocalEntry: String? = null
    @JvmField var openExtraData: OpenExtraData? = null

    constructor(bundle: Bundle) : this() {
        extras = bundle.getBundle(BaseResp.KEY_EXTRAS) ?: Bundle()
        callerPackage = bundle.getString(KEY_CALLER_PACKAGE)
        callerLocalEntry = bundle.getString(KEY_CALLER_LOCAL_ENTRY)
    }

    fun getCallerPackage(): String? = callerPackage

    abstract fun getType(): Int

    open fun checkArgs(): Boolean = true

    open fun toBundle(bundle: Bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType())
        bundle.putBundle(BaseResp.KEY_EXTRAS, extras)
        bundle.putString(KEY_CALLER_PACKAGE, callerPackage)
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry)
    }

    companion object {
        const val KEY_CALLER_PACKAGE = "_bytedance_params_caller_package"
        const val KEY_CALLER_LOCAL_ENTRY = "_bytedance_params_caller_local_entry"
    }
}

abstract class BaseResp() {
    @JvmField var errorCode: Int = 0
    @JvmField var errorMsg: String? = null
    @JvmField var extras: Bundle = Bundle()
    @JvmField var callbackExtras: Bundle = Bundle()
    @JvmField var openExtraData: OpenExtraData? = null

    constructor(bundle: Bundle) : this() {
        errorCode = bundle.getInt(KEY_ERROR_CODE)
        errorMsg = bundle.getString(KEY_ERROR_MSG)
        extras = bundle.getBundle(KEY_EXTRAS) ?: Bundle()
        callbackExtras = bundle.getBundle(KEY_CALLBACK_EXTRAS) ?: Bundle()
    }

    abstract fun getType(): Int

    open fun checkArgs(): Boolean = true

    fun isSuccess(): Boolean = errorCode == 0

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
