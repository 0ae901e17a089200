// Stand-in for the maker's update SDK (com.ss.android.update): the configuration the app hands it
// (where to ask for a newer version, the installed version, request headers, the force-exit hook).
package com.ss.android.update

import android.content.Context

/** Exits the app when the user closes a forced update. */
fun interface IUpdateForceExit {
    fun forceExitApp(context: Context)
}

class UpdateConfig(
    val context: Context,
    /** The update server's check address. */
    val checkUrl: String,
    /** The installed version, as the update server counts versions. */
    val updateVersionCode: Int,
    /** Headers every update request carries. */
    val headers: () -> Map<String, String>,
    private val iUpdateForceExit: IUpdateForceExit?,
) {
    fun getiUpdateForceExit(): IUpdateForceExit? = iUpdateForceExit
}

interface IUpdateConfig {
    val updateConfig: UpdateConfig?
}

object UpdateSDK {
    @Volatile
    private var config: IUpdateConfig? = null

    @JvmStatic
    fun init(config: IUpdateConfig) {
        this.config = config
    }

    @JvmStatic
    fun getConfig(): IUpdateConfig? = config
}
