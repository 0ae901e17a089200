// Stand-in for the open SDK's configuration: how the host's result fragment is kept (0: stays, 1: removed once idle).
package com.bytedance.sdk.open.tt

class OpenConfig private constructor() {
    @JvmField var hostCallbackMode: Int = 0

    companion object {
        private val INSTANCE = OpenConfig()

        @JvmStatic
        fun getInstance(): OpenConfig = INSTANCE
    }
}
