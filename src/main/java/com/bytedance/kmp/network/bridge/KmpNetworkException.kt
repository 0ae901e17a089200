/*
 * Exception subclass whose only constructor takes a message string.
 */
package com.bytedance.kmp.network.bridge

class KmpNetworkException : Exception {
    constructor(message : String):super(message)
}
