// Stand-in for the account (passport) SDK's configuration: the app's context and the passport host's base URL.
package com.ss.android.account

import android.content.Context

interface TTAccountConfig {
    fun getApplicationContext(): Context

    /** Base URL of the passport host, ending with "/". */
    fun host(): String
}
