// Stand-in for the account (passport) SDK's entry point: keeps the configuration the app sets up at start.
package com.ss.android.account

object TTAccountInit {
    @Volatile
    private var config: TTAccountConfig? = null

    @JvmStatic
    fun init(config: TTAccountConfig) {
        this.config = config
    }

    /** The configuration, or null before the SDK is set up. */
    @JvmStatic
    fun getConfigMayNull(): TTAccountConfig? = config
}
