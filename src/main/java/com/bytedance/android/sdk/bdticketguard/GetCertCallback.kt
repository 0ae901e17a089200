/*
 * Callback that receives a client certificate string and a server certificate string.
 */
package com.bytedance.android.sdk.bdticketguard

interface GetCertCallback {
    fun onCallback(resClientCert: String, resServerCert: String)
}
