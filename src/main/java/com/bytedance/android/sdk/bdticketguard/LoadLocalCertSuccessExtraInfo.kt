/*
 * Builds, on demand, a JSON string holding the client cert, passed through mask() before being
 * written.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

/**
 * 读取本地证书成功时的额外信息
 */
internal class LoadLocalCertSuccessExtraInfo(
    private val clientCert: String
) : (() -> String) {

    override fun invoke() = JSONObject().apply {
        put("client_cert", clientCert.mask())
    }.toString()
}
