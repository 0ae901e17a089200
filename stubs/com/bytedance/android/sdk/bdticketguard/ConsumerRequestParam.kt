// Stand-in for the maker's ticket-guard SDK consumer types: the request param, its content and the response param.
package com.bytedance.android.sdk.bdticketguard

import android.util.Pair
import com.bytedance.retrofit2.intercept.Interceptor

open class ConsumerRequestParam @JvmOverloads constructor(
    val target: String,
    host: String,
    path: String,
    val ticketName: String = "",
    val reeOnly: Boolean = false,
    val needEncrypt: Boolean = false,
    val needTee: Boolean = !reeOnly,
    val needRee: Boolean = true,
    val timestamp: Long = 0,
    val needHMac: Boolean = false,
    val needAttestSign: Boolean = false,
    val needTeeStaticSign: Boolean = false,
    requestContext: RequestContext? = null,
    val ticketAssociateInfo: RequestContext.TicketAssociateInfo? = null,
    val sdkVersion: String = ""
) : RequestParam(host, path, requestContext = requestContext)

class ConsumerRequestContent(
    headers: List<Pair<String, String>>?,
    requestContext: RequestContext?,
    consumerRequestParam: ConsumerRequestParam
) : RequestContent<ConsumerRequestParam>(consumerRequestParam, headers, requestContext)

class HandleConsumerResponseParam(
    consumerRequestContent: ConsumerRequestContent,
    responseHeaders: List<Pair<String, String>>
) : ResponseParam<ConsumerRequestContent>(consumerRequestContent, responseHeaders)

interface ConsumerInjector {
    fun injectConsumer(chain: Interceptor.Chain): String?
}
