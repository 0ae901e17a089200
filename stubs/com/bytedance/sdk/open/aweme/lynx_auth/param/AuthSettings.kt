// Stand-in for the open SDK's device and settings readers the authorisation parameters consult. No settings server
// answers here: no host has server-side rendering, native authorisation is off, the async-open rate is 0; a heap
// under 256 MB makes a low device.
package com.bytedance.sdk.open.aweme.lynx_auth.param

import java.util.Random

object DeviceUtils {
    @JvmField val sRand = Random()

    @JvmStatic
    fun isLowDevice(): Boolean = Runtime.getRuntime().maxMemory() < 256L shl 20
}

object APPSettings {
    var asyncOpenRate: Double = 0.0
}

object SettingsManager {
    val hostCurrentSSRAppId: List<String?> = emptyList()

    fun isDebugLanAvailable(): Boolean = false

    fun isSSRAvailable(): Boolean = false

    fun useLynxInForceNative(): Boolean = false

    fun useNativeAuth(): Boolean = false
}

interface ILynxSSRContextProviderService

/** The Lynx environment's business services (none registered: no server-side rendering). */
class LynxEnv private constructor() {
    private val services = mutableMapOf<Class<*>, Any>()

    fun getBizServiceLocator(): LynxEnv? = this

    fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])

    companion object {
        private val INSTANCE = LynxEnv()

        @JvmStatic
        fun inst(): LynxEnv = INSTANCE
    }
}
