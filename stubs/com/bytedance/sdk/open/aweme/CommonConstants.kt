// Stand-in for the open SDK's constants: how a call picks the partner app (AUTO: the first one that supports it).
package com.bytedance.sdk.open.aweme

object CommonConstants {
    enum class InvokeStrategy { AUTO }
}
