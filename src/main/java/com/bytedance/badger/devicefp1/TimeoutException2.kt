/*
 * Thrown when the service connection is not made in time, and carries error code -2002.
 */
package com.bytedance.badger.devicefp1

internal class TimeoutException2(
    message: String
) : CodedException(-2002, message)
