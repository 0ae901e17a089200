// Stand-in for the open SDK's authorisation request (the scopes asked) and response (the auth code granted).
package com.bytedance.sdk.open.aweme.authorize.model

import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object Authorization {
    class Request(bundle: Bundle) : BaseReq() {
        @JvmField var scope: String? = bundle.getString("_bytedance_params_scope")
        @JvmField var optionalScope0: String? = bundle.getString("_bytedance_params_optional_scope0")
        @JvmField var optionalScope1: String? = bundle.getString("_bytedance_params_optional_scope1")
        @JvmField var state: String? = bundle.getString("_bytedance_params_state")

        /** A request asks for at least one scope. */
        override fun checkArgs(): Boolean = !scope.isNullOrEmpty()
    }

    class Response(bundle: Bundle) : BaseResp(bundle) {
        @JvmField var authCode: String? = bundle.getString("_bytedance_params_authcode")
        @JvmField var state: String? = bundle.getString("_bytedance_params_state")
        @JvmField var grantedPermissions: String? = bundle.getString("_bytedance_params_granted_permission")

        override fun getType(): Int = 2

        /** A successful response carries its code. */
        override fun checkArgs(): Boolean = errorCode != 0 || !authCode.isNullOrEmpty()

        override fun toBundle(bundle: Bundle) {
            super.toBundle(bundle)
            bundle.putString("_bytedance_params_authcode", authCode)
            bundle.putString("_bytedance_params_state", state)
            bundle.putString("_bytedance_params_granted_permission", grantedPermissions)
        }
    }
}
