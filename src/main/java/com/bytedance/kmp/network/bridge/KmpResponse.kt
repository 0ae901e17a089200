/*
 * A plain mutable holder: code, message and data are assigned after construction, not passed in.
 */
package com.bytedance.kmp.network.bridge

/**
 * A response whose body has been decoded to T: the status code, its message and the decoded data
 * (null until set).
 */
class KmpResponse<T> {
    var code: Int = 0
    var message: String = ""
    var data: T? = null
}
