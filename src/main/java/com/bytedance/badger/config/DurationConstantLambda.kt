/*
 * Builds a new TimeDuration from the stored value and unit per call.
 */
package com.bytedance.badger.config

import java.util.concurrent.TimeUnit

internal class DurationConstantLambda(internal val value: Long, internal val unit: TimeUnit) :
    Function0<TimeDuration> by { TimeDuration(value, unit) }
