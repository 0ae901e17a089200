/*
 * Wraps a fixed Boolean as a function returning it on every call.
 */
package com.bytedance.badger.config

internal class BooleanConstantLambda(internal val value: Boolean) :
    Function0<Boolean> by { value }
