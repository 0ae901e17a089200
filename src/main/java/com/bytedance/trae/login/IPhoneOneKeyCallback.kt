package com.bytedance.trae.login

/**
 * 一键登录平台回调接口
 */
interface IPhoneOneKeyCallback {
    /** 获取成功 */
    fun onGetPhoneOneKeyInfoSuccess(phoneOneKeyInfo: PhoneOneKeyInfo?)
    /** 获取失败 */
    fun onGetPhoneOneKeyInfoFailure(errorType: Int, errorCode: String?, errorMessage: String?)
}
