package com.bytedance.android.sdk.bdticketguard

/**
 * Attestation 重构中，声明统一的错误码
 *
 * 错误码现阶段只在内部使用；
 * 不对外暴露
 */
internal object AttestationErrorCodes {
    // 默认错误码，当未知原因导致 attestation 失败时使用
    const val ERROR_UNKNOWN = -1

    // 准备相关的错误码
    const val ERROR_WRONG_THREAD = -1001

    // TicketGuardManager 还未初始化完成
    const val ERROR_SDK_NOT_INIT = -1002

    // 本地没有客户端证书，或客户端证书已经过期
    const val ERROR_NO_CLIENT_CERT = -1003

    // 获取 key 时出现错误
    const val ERROR_KEY_NOT_FOUND = -1004

    // 生成 attestation key 时出现异常，无法正常生成 key
    const val ERROR_GEN_ATTEST_KEY_FAILED = -1101

    // 获取 attestation 证书链时出现异常，无法正常获取证书链
    const val ERROR_GET_CERT_CHAIN_FAILED = -1102

    // attestation 证书链为空
    const val ERROR_CERT_CHAIN_EMPTY = -1104

    // 证书链编码失败
    const val ERROR_ENCODE_CERT_CHAIN_FAILED = -1103

    // 没有实现 Attestation 的网络请求
    const val ERROR_NO_NETWORK_IMPLEMENTATION = -1201

    // 在请求 attestation 结果时抛出了异常
    const val ERROR_NETWORK_EXCEPTION = -1202

    //请求失败
    const val ERROR_REQUEST_FAILED = -1203

    //服务端返回的  resp_content 解析结果不存在，无法获取 device_config
    const val ERROR_INVALID_RESULT = -1204
}
