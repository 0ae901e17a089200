/*
 * Builds, on demand, a JSON string holding the client cert under the client_cert key.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

/**
 * 更新本地证书时的额外信息
 */
internal class UpdateLocalCertExtraInfo(
    private val clientCert: String
) : (() -> String) {

    override fun invoke() = JSONObject().apply {
        put("client_cert", clientCert)
    }.toString()
}
