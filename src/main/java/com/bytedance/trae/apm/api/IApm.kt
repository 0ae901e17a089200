/*
 * Setup calls: the on-device log, given a debug flag and a level, and monitoring itself.
 */
package com.bytedance.trae.apm.api

import android.app.Application

/** Performance monitoring and the on-device log, registered with the ServiceManager. */
interface IApm {

    fun initLogAndALog(debug: Boolean, level: Int, application: Application)

    fun initApm()
}
