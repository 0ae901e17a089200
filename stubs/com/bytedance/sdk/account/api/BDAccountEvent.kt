// Stand-in for the account (passport) SDK's account event: 0 the account was refreshed (signed in), 1 signed out.
package com.bytedance.sdk.account.api

class BDAccountEvent(@JvmField val type: Int)

fun interface BDAccountEventListener {
    fun onReceiveAccountEvent(event: BDAccountEvent?)
}
