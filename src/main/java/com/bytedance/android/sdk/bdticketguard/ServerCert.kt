/*
 * Gson-mapped server certificate record holding the certificate string, serial number and public
 * key under snake_case names.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

data class ServerCert(@SerializedName("cert_string") var certString: String,
                      @SerializedName("serial_number") var serialNumber: String,
                      @SerializedName("public_key") var publicKey: String)
