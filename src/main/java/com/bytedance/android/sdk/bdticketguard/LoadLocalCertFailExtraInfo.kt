/*
 * Builds, each time it is invoked, a JSON string whose only field is the use_public_key_compare
 * flag.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

/**
 * 读取本地证书失败时的额外信息
 */
internal class LoadLocalCertFailExtraInfo(
    private val usePublicKeyCompare: Boolean
) : (() -> String) {

    override fun invoke() = JSONObject().apply {
        put("use_public_key_compare", usePublicKeyCompare)
    }.toString()
}
