// Stand-in for the open SDK's authorisation request (the scopes asked, how: 0 in the partner app, 1/2 mobile, 3 external
// page) and response (the auth code granted).
package com.bytedance.sdk.open.aweme.authorize.model

import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object Authorization {
    open class Request : BaseReq {
        @JvmField var clientKey: String? = null
        @JvmField var authType: Int = 0
        @JvmField var scope: String? = null
        @JvmField var optionalScope0: String? = null
        @JvmField var optionalScope1: String? = null
        @JvmField var state: String? = null

        constructor() : super()

        constructor(bundle: Bundle) : super(bundle) {
            clientKey = bundle.getString("_bytedance_params_client_key")
            authType = bundle.getInt("_bytedance_params_auth_type")
            scope = bundle.getString("_bytedance_params_scope")
            optionalScope0 = bundle.getString("_bytedance_params_optional_scope0")
            optionalScope1 = bundle.getString("_bytedance_params_optional_scope1")
            state = bundle.getString("_bytedance_params_state")
        }

        override fun getType(): Int = 1

        /** A request asks for at least one scope. */
        override fun checkArgs(): Boolean = !scope.isNullOrEmpty()

        override fun toBundle(bundle: Bundle) {
            super.toBundle(bundle)
            bundle.putString("_bytedance_params_client_key", clientKey)
            bundle.putInt("_bytedance_params_auth_type", authType)
            bundle.putString("_bytedance_params_scope", scope)
            bundle.putString("_bytedance_params_optional_scope0", optionalScope0)
            bundle.putString("_bytedance_params_optional_scope1", optionalScope1)
            bundle.putString("_bytedance_params_state", state)
        }
    }

    open class Response : BaseResp {
        @JvmField var authCode: String? = null
        @JvmField var state: String? = null
        @JvmField var grantedPermissions: String? = null

        constructor() : super()

        constructor(bundle: Bundle) : super(bundle) {
            authCode = bundle.getString("_bytedance_params_authcode")
            state = bundle.getString("_bytedance_params_state")
            grantedPermissions = bundle.getString("_bytedance_params_granted_permission")
        }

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
