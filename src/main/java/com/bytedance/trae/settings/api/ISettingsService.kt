/*
 * Declares init as the single entry point an implementation uses to start remote settings.
 */
package com.bytedance.trae.settings.api

/** Remote settings; registered with the ServiceManager. */
interface ISettingsService {
    fun init()
}
