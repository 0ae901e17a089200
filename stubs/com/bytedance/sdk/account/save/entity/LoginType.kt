// Stand-in for the account (passport) SDK's login types of recent-login records and their server codes.
package com.bytedance.sdk.account.save.entity

object LoginType {
    const val MOBILE_SMS = 1
    const val MOBILE_ONE_KEY = 2
    const val MOBILE_PASSWORD = 3
    const val THIRD_PARTY = 6

    /** The code the passport host knows a record's login type by (the same codes here). */
    @JvmStatic
    fun serverType(type: Int): Int = type
}
