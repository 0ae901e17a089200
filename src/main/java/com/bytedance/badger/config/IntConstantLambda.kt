/*
 * Wraps a fixed Int as a function returning it on every call.
 */
package com.bytedance.badger.config

internal class IntConstantLambda(internal val value: Int) :
    Function0<Int> by { value }
