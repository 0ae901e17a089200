/*
 * Mutable holder pairing optional typed data with server and client status fields.
 */
package com.bytedance.kmp.network.bridge

class KmpMergedResponse<T : Any> {
    var data: T? = null
    var code: Int = 0
    var message: String = ""
    var clientMessage: String = ""

    var clientErrorCode: Int = 0
    var error: String = ""
}
