/*
 * Base for errors that carry a numeric code. The message is stored as "[code] text", and
 * getVersion returns the code.
 */
package com.bytedance.badger.devicefp1

internal sealed class CodedException(
    private val errorCode: Int,
    message: String,
    cause: Throwable? = null
) : RuntimeException(ErrorFormatter.formatCodedMessage(errorCode, message), cause),VersionProvider{
    override fun getVersion(): Int {
        return errorCode
    }
}
