/*
 * Keeps the global sets of provider and consumer injectors that TicketGuardInterceptor asks, in
 * set order, when a request carries no ticket-guard header, and registers that interceptor with
 * the network client.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttnet.utils.RetrofitUtils

@Suppress("MemberVisibilityCanBePrivate", "unused")
object TicketGuardInjectManager {
    /**
     * The first injector that returns a non-empty value decides, so with several injectors the
     * winner follows insertion order, which a mutableSetOf keeps.
     */
    val providerInjectorSet = mutableSetOf<ProviderInjector>()
    val consumerInjectorSet = mutableSetOf<ConsumerInjector>()

    fun addProviderInjector(providerInjector: ProviderInjector) {
        providerInjectorSet.add(providerInjector)
    }

    fun removeProviderInjector(providerInjector: ProviderInjector) {
        providerInjectorSet.remove(providerInjector)
    }

    fun addConsumerInjector(consumerInjector: ConsumerInjector) {
        consumerInjectorSet.add(consumerInjector)
    }

    fun removeConsumerInjector(consumerInjector: ConsumerInjector) {
        consumerInjectorSet.remove(consumerInjector)
    }

    @JvmStatic
    fun tryInit() {
        RetrofitUtils.addInterceptor(TicketGuardInterceptor())
        TicketGuardInnerFrameWork.log("TicketGuardInterceptor added")
    }
}
