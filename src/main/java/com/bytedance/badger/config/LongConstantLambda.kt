/*
 * Wraps a fixed Long as a function returning it on every call.
 */
package com.bytedance.badger.config

internal class LongConstantLambda(internal val value: Long) :
    Function0<Long> by { value }
