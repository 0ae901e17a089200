// Stand-in for the maker's network request-tag SDK: builds the x-tt-request-tag header from the trigger type its caller gives.
package com.ss.android.ugc.quota

import android.util.Pair

abstract class BDNetworkTagContextProviderAdapter {
    /** 0 for a request the app starts by itself, 1 for one the user starts. */
    open fun triggerType(): Int = 1
}

class BDNetworkTagManager private constructor() {
    fun buildBDNetworkTag(provider: BDNetworkTagContextProviderAdapter): Pair<String, String>? =
        Pair("x-tt-request-tag", "t=${provider.triggerType()};n=1")

    companion object {
        private val INSTANCE = BDNetworkTagManager()

        @JvmStatic
        fun getInstance(): BDNetworkTagManager = INSTANCE
    }
}
