// Stand-in for the account SDK's URL table: a passport path, sent to the configured passport host by the network layer.
package com.bytedance.sdk.account.api

object BDAccountNetApi {
    @JvmStatic
    fun getUrl(path: String): String = path
}
