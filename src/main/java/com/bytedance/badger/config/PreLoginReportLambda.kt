/*
 * Reads enablePreLoginReport from BadgerConfig.defaultConfig each time it is invoked.
 */
package com.bytedance.badger.config

internal object PreLoginReportLambda : Function0<Boolean> {
    override fun invoke(): Boolean = BadgerConfig.defaultConfig.enablePreLoginReport
}
