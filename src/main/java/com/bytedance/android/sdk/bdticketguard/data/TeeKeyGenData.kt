/*
 * Holds four mutable integer key generation fields, each starting at -1.
 */
package com.bytedance.android.sdk.bdticketguard.data

class TeeKeyGenData(
    var genWithCert: Int = -1,
    var genWithP256: Int = -1,
    var genWithSp: Int = -1,
    var genWithNotRequireAuth: Int = -1,
)
