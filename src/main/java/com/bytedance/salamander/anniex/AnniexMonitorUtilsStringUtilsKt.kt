/*
 * Exposes a single AnnieXStringUtils instance as a top-level value for callers.
 */
@file:JvmName("AnniexMonitorUtilsStringUtilsKt")

package com.bytedance.salamander.anniex

val stringUtils = AnnieXStringUtils()
