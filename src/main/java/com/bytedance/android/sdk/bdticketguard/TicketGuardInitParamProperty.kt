/*
 * Exposes the manager's ticketGuardInitParam as a Kotlin mutable property reference bound to that
 * manager, reading and writing it through the stored receiver.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class TicketGuardInitParamProperty(
    manager: TicketGuardManager,
) : MutablePropertyReference0(manager) {

    override fun get(): Any? = (receiver as TicketGuardManager).ticketGuardInitParam

    /**
     * Casts the value to TicketGuardInitParam, so a value of another type throws a
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as TicketGuardManager).ticketGuardInitParam = value as TicketGuardInitParam
    }

    override fun getName() = "ticketGuardInitParam"

    /**
     * JVM descriptor of the property's getter, identifying it for reflection.
     */
    override fun getSignature() = "getTicketGuardInitParam()Lcom/bytedance/android/sdk/bdticketguard/TicketGuardInitParam;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(TicketGuardManager::class.java)
}
