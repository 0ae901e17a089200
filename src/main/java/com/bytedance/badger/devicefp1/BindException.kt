/*
 * Thrown when binding the service fails, and carries error code -2001.
 */
package com.bytedance.badger.devicefp1

internal class BindException(
    message: String,
    cause: Throwable? = null
) : CodedException(-2001, message, cause)
