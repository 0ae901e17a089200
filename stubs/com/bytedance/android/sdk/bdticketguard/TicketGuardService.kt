// Stand-in for the maker's ticket-guard SDK service interface: what the interceptor asks for headers and tells of responses.
package com.bytedance.android.sdk.bdticketguard

interface TicketGuardService {
    fun getProviderContent(param: ProviderRequestParam): ProviderRequestContent?
    fun handleProviderResponseWithParam(param: HandleProviderResponseParam)
    fun getConsumerRequestContent(param: ConsumerRequestParam): ConsumerRequestContent?
    fun handleConsumerResponse(param: HandleConsumerResponseParam)
}
