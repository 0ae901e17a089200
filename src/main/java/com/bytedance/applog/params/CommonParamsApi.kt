/*
 * Hands out a BizCommonParamsApi for a given biz string.
 */
package com.bytedance.applog.params

interface CommonParamsApi {
    fun getBiz(biz: String): BizCommonParamsApi
}
