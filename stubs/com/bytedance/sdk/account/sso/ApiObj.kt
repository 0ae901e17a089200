// Stand-in for the account (passport) SDK's holder of a failed answer's details: error, and the details of an account pending deletion.
package com.bytedance.sdk.account.sso

class ApiObj {
    @JvmField var mError: Int = 0
    @JvmField var mErrorMsg: String? = null
    @JvmField var mCancelApplyTime: Long = 0
    @JvmField var mCancelTime: Long = 0
    @JvmField var mCancelAvatarUrl: String? = null
    @JvmField var mCancelNickName: String? = null
    @JvmField var mCancelToken: String? = null
    @JvmField var mProfileKey: String? = null
    @JvmField var mSharkTicket: String? = null
}
