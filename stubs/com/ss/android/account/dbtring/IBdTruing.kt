// Stand-in for the captcha (truing) SDK interface the account SDK initialises through the host's config.
package com.ss.android.account.dbtring

import android.content.Context

interface IBdTruing {
    fun init(context: Context): Boolean
    fun forceDisable(): Boolean
}
