/*
 * Builds a new Gson on each call that leaves HTML characters unescaped and serializes ClientData
 * through ClientDataTypeAdapter.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object TicketGuardGsonFactory : () -> Gson {

    override fun invoke() = GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(ClientData::class.java, ClientDataTypeAdapter())
        .create()
}
