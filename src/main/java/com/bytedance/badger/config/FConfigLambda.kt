package com.bytedance.badger.config

/**
 * Reads defaultConfig on every call instead of capturing it once.
 */
internal object FConfigLambda : Function0<FConfig> {
    override fun invoke(): FConfig = BadgerConfig.defaultConfig.fConfig
}
