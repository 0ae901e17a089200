/*
 * Thrown when the service connects but yields no usable target, and carries error code -2003.
 */
package com.bytedance.badger.devicefp1

internal class ServiceInitException(
    message: String,
    cause: Throwable?
) : CodedException(-2003,message, cause)
