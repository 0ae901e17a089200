/*
 * Lists what init needs: app id, context, a network request interface, a logger, and getter
 * lambdas for the IP list, device id, foreground state and login state. The lambdas are held
 * rather than values, so the state they report can be read fresh each time they are called.
 */
package com.bytedance.badger

import android.content.Context

import com.bytedance.badger.data.BadgerExtraParams
import com.bytedance.badger.network.IBadgerNetRequest
import com.bytedance.badger.network.IPAddressInfo

interface BadgerInitParams {
    val appId: Int
    val context: Context
    val publicIpAddressListGetter: () -> IPAddressInfo
    val deviceIdGetter: () -> String
    val isAppInForegroundGetter: () -> Boolean
    val requestTagHeader: Pair<String, String>?
        get() = null

    /**
     * By default this returns a lambda that reads requestTagHeader again on each call. An
     * implementer can override either the plain value or this provider.
     */
    val requestTagHeaderProvider : () -> (Pair<String, String>?)
        get() = { requestTagHeader }

    val extraParams: BadgerExtraParams?
        get() = null

    /**
     * Same pattern as the header: the default provider re-reads extraParams, which itself defaults
     * to null.
     */
    val extraParamsProvider: () -> BadgerExtraParams?
        get() = { extraParams }

    val isLoginGetter: () -> Boolean

    val netRequestInterface: IBadgerNetRequest

    val logger: BadgerLogger
}
