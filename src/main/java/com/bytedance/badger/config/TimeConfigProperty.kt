/*
 * Reads a duration number from the settings JSON and tags it with this property's own timeUnit.
 */
package com.bytedance.badger.config

import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class TimeConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<TimeDuration>,
    private val timeUnit: TimeUnit
) : ConfigProperty<TimeDuration>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: TimeDuration): TimeDuration {
        // The default supplies only its number: default TimeDuration(5, SECONDS) with timeUnit
        // MILLISECONDS and no key yields TimeDuration(5, MILLISECONDS).
        val value = json.optLong(key, defaultValue.value)
        return TimeDuration(value, timeUnit)
    }
}
