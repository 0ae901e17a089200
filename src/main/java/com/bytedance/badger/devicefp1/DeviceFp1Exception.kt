/*
 * A runtime exception carrying an integer error code, which is formatted into its message and
 * returned again by getVersion.
 */
package com.bytedance.badger.devicefp1

class DeviceFp1Exception(
    private val errorCode: Int,
    message: String,
    cause: Throwable? = null,
) : RuntimeException(
    ErrorFormatter.formatCodedMessage(errorCode, message),
    cause
), VersionProvider {

    override fun getVersion(): Int {
        return errorCode
    }
}
