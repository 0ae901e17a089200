package com.bytedance.badger.data

/**
 * 事件上报类型枚举
 *
 * @param value 事件类型字符串
 */
enum class EventReportEnum(val value: String) {
    /**
     * 开始事件
     */
    START("start"),

    /**
     * 手机号输入
     */
    PHONE_INPUT("phone_input"),
    /**
     * 手机号输入开始
     */
    PHONE_INPUT_START("phone_input_start"),
    /**
     * 手机号输入结束
     */
    PHONE_INPUT_END("phone_input_end"),

    /**
     * 用户协议按钮
     */
    AGREEMENT_BUTTON("agreement_button"),

    /**
     * 验证并登录按钮
     */
    VERIFY_AND_LOGIN_BUTTON("verify_and_login_button"),

    /**
     * 验证码输入
     */
    VERIFY_CODE_INPUT("verify_code_input"),
    /**
     * 验证码输入开始
     */
    VERIFY_CODE_INPUT_START("verify_code_input_start"),
    /**
     * 验证码输入结束
     */
    VERIFY_CODE_INPUT_END("verify_code_input_end"),

    /**
     * 登录按钮
     */
    LOGIN_BUTTON("login_button"),
    /**
     * 触摸事件
     */
    TOUCH("touch")
}
