/*
 * Per-thread slot holding one pair of a String and a CombineTsSign; it is null on each thread
 * until that thread sets it.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Pair

class LastTsSignCache : ThreadLocal<Pair<String, TicketDataBean.CombineTsSign>?>() {
    override fun initialValue(): Pair<String, TicketDataBean.CombineTsSign>? = null
}
