package com.bytedance.android.sdk.bdticketguard

/**
 * 端侧请求信息
 */
class ConsumerRequestParamWithTsSign @JvmOverloads constructor(
    val tsSign: String,
    target: String,
    host: String,
    path: String,
    ticketName: String,
    reeOnly: Boolean = false,
    needEncrypt: Boolean = false,
    needTee: Boolean = !reeOnly,
    needRee: Boolean = true,
    timestamp: Long = 0,
    needHMac: Boolean = false,
    needAttestSign: Boolean = false,
    val attestTsSign: String = "",
    needTeeStaticSign: Boolean = false,// 是否需要端侧静态签名
    requestContext: RequestContext? = null,
    ticketAssociateInfo: RequestContext.TicketAssociateInfo? = null
) : ConsumerRequestParam(target, host, path, ticketName, reeOnly, needEncrypt, needTee, needRee, timestamp, needHMac, needAttestSign, needTeeStaticSign, requestContext, ticketAssociateInfo)
