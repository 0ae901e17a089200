/*
 * Checks each outgoing request and sorts it from its headers, or from registered injectors, into
 * provider, consumer or ignored. Ignored requests go out untouched. Provider requests gain headers
 * built by the TicketGuardApi service, and the response headers go back to that service with the
 * type. Consumer requests have their target header swapped for service-built headers, and the
 * response is reported the same way. If the service or its content is missing, the original
 * request goes out unchanged.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.intercept.Interceptor

class TicketGuardInterceptor : Interceptor {
    companion object {
        private const val TAG = "TicketGuardInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request()
        val headers = request.headers
        val headerMap = headerListToMap(headers)
        // 1. 根据请求头，判断对于该请求，应该实现 provider 或者 consumer 或者忽略
        val requestType = getRequestType(chain, headerMap)
        val shouldIgnore = requestType is TicketGuardRequestType.Ignore
        if (!shouldIgnore) {
            TGLog.i(TAG, "intercept: req.path=${request.path},type=${requestType}")
        }
        // 2. 执行
        return if (shouldIgnore) {
            chain.proceed(request)
        } else {
            val result = if (requestType is TicketGuardRequestType.Provider) {
                handleProvider(chain, requestType.type)
            } else if (requestType is TicketGuardRequestType.Consumer) {
                handleConsumer(chain, requestType.target)
            } else {
                // getRequestType returns only Provider, Consumer or Ignore, so this branch is not
                // reached.
                throw NoWhenBranchMatchedException()
            }
            result
        }
    }

    private fun headerListToMap(headers: List<Header>?): MutableMap<String, Header> {
        val headersMap = mutableMapOf<String, Header>()
        if (!headers.isNullOrEmpty()) {
            for (header in headers) {
                // A later header with the same name overwrites an earlier one, so the last
                // duplicate wins; a null or empty list gives an empty map.
                headersMap[header.name] = header
            }
        }
        return headersMap
    }

    /**
     * Provider is checked first, so a request with both a tag and a target is treated as provider.
     * A header value also beats the injectors. Example: no tag header, the first injector returns
     * null and the second returns "x", which gives Provider("x").
     */
    private fun getRequestType(chain: Interceptor.Chain, headers: MutableMap<String, Header>): TicketGuardRequestType {
        // 针对 Provider 的检测
        var requestType: String? = headers["bd-ticket-guard-tag"]?.value
        // An empty header value counts as absent, so the injectors are asked too.
        if (requestType.isNullOrEmpty()) {
            // 如果 headers 中没有设置，就使用注入方式
            for (injector in TicketGuardInjectManager.providerInjectorSet) {
                val providerValue = injector.injectProvider(chain)
                if (!providerValue.isNullOrEmpty()) {
                    requestType = providerValue
                    break
                }
            }
        }
        if (!requestType.isNullOrEmpty()) {
            // 有 type 则说明是 provider 需要设置
            return TicketGuardRequestType.Provider(requestType)
        }

        // 针对 Consumer 的检测
        var target: String? = headers["bd-ticket-guard-target"]?.value
        if (target.isNullOrEmpty()) {
            // 如果 headers 中没有设置，就使用注入方式
            for (injector in TicketGuardInjectManager.consumerInjectorSet) {
                val consumerValue = injector.injectConsumer(chain)
                if (!consumerValue.isNullOrEmpty()) {
                    target = consumerValue
                    break
                }
            }
        }

        if (!target.isNullOrEmpty()) {
            // 有 target 则说明是 consumer 需要设置
            return TicketGuardRequestType.Consumer(target)
        }

        // 否则忽略即可
        return TicketGuardRequestType.Ignore
    }

    private fun handleProvider(chain: Interceptor.Chain, type: String): SsResponse<*> {
        val logTag = "handleProvider:"
        TGLog.i(TAG, "$logTag start")
        var request = chain.request()
        var providerContent: ProviderRequestContent? = null
        // If getService() returns null, providerContent stays null and the unchanged request is
        // sent by the final proceed.
        TicketGuardApi.getService()?.let { service ->
            val param = ProviderRequestParam(host = request.host ?: "", path = request.path ?: "")
            providerContent = service.getProviderContent(param)
        }
        providerContent?.let { content ->
            val providerHeaders = content.headers
            val originalHeaders = request.headers
            // Provider headers are added after the original ones rather than replacing headers
            // with the same name.
            val mergedHeaders = originalHeaders.toMutableList().apply {
                if (providerHeaders != null) {
                    val ttNetHeaders = TicketGuardInterceptorHelper.toTTNetHeaders(providerHeaders)
                    addAll(ttNetHeaders)
                }
            }
            // With content but no headers, the original request is sent, yet the response is still
            // reported to the service below.
            if (providerHeaders != null) {
                request = request.newBuilder().headers(mergedHeaders).build()
            }
            // 发送请求
            val startRequestTime = System.currentTimeMillis()
            val response = chain.proceed(request)
            val endRequestTime = System.currentTimeMillis()
            TGLog.i(TAG, "$logTag provider request respond.")
            // toPairList turns the response headers into pairs for the service callback.
            val responseHeaders = TicketGuardInterceptorHelper.toPairList(response.headers() as List<Header>)
            // Reached only after proceed returns, so needSave is always true here. If proceed
            // throws, this callback is skipped.
            TicketGuardApi.getService()?.handleProviderResponseWithParam(
                param = HandleProviderResponseParam(
                    type = type,
                    needSave = true,
                    providerRequestContent = content,
                    responseHeaders = responseHeaders
                )
            )
            return response
        }

        return chain.proceed(request)
    }

    private fun handleConsumer(chain: Interceptor.Chain, target: String): SsResponse<*> {
        val logTag = "handleConsumer:"
        TGLog.i(TAG, "$logTag start")
        val request = chain.request()
        val headers = request.headers
        // The target header only marks the request for this interceptor. Every header with that
        // name is stripped before sending.
        val noTargetHeaders = headers.toMutableList().apply {
            removeAll { it.name == "bd-ticket-guard-target" }
        }

        var consumerRequestContent: ConsumerRequestContent? = null
        TicketGuardApi.getService()?.let { service ->
            val param = ConsumerRequestParam(
                target = target,
                host = request.host ?: "",
                path = request.path ?: "",
                sdkVersion = "interceptor"
            )
            consumerRequestContent = service.getConsumerRequestContent(param)
        }
        // With no service or no content, the original request goes out, still carrying its target
        // header.
        if (consumerRequestContent == null) {
            return chain.proceed(request)
        }

        // consumerRequestContent is a var captured by the lambda above, so Kotlin cannot
        // smart-cast it and the safe call stays even though null was just ruled out.
        noTargetHeaders.addAll(TicketGuardInterceptorHelper.toTTNetHeaders(consumerRequestContent?.headers))

        val noTargetRequest = request.newBuilder().headers(noTargetHeaders).build()
        val response = chain.proceed(noTargetRequest)
        // This runs only after proceed returns; if proceed throws, handleConsumerResponse is
        // skipped. The !! holds because the null case already returned.
        TicketGuardApi.getService()?.handleConsumerResponse(
            param = HandleConsumerResponseParam(
                consumerRequestContent = consumerRequestContent!!,
                responseHeaders = TicketGuardInterceptorHelper.toPairList(response.headers() as List<Header>)
            )
        )

        return response
    }

    private fun log(msg: String) {
        TGLog.d(TAG, msg)
    }
}
