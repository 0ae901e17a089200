/*
 * Reads fConfig from BadgerConfig.defaultConfig each time it is invoked.
 */
package com.bytedance.badger.config

internal object FConfigLambda : Function0<String> {
    override fun invoke(): String = BadgerConfig.defaultConfig.fConfig
}
