/*
 * Reads enableBadger from BadgerConfig.defaultConfig on every call, not once.
 */
package com.bytedance.badger.config

internal object EnableBadgerLambda : Function0<Boolean> {
    override fun invoke(): Boolean = BadgerConfig.defaultConfig.enableBadger
}
