package com.bytedance.trae.login

/**
 * 一键登录手机号信息
 */
data class PhoneOneKeyInfo(
    /** 脱敏手机号 */
    val maskPhone: String?,
    /** 运营商平台 */
    val carrier: PhoneOneKeyPlatform?
)
