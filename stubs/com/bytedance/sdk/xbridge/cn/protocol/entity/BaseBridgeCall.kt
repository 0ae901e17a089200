// Stand-in for the maker's JS-bridge SDK: one call a page made (where from, with what), and the code and message it is answered with.
package com.bytedance.sdk.xbridge.cn.protocol.entity

import com.bytedance.sdk.xbridge.cn.PlatformType

open class BaseBridgeCall<T>(
    val platformType: PlatformType,
    val namespace: String?,
    val url: String?,
    val params: T,
) {
    var code: Int = 0
    var message: String = ""
}
