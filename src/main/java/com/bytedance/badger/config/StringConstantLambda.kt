/*
 * Wraps a fixed String as a function returning it on every call.
 */
package com.bytedance.badger.config

internal class StringConstantLambda(internal val value: String) :
    Function0<String> by { value }
