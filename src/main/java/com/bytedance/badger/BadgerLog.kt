/*
 * Logging front end that prefixes each tag with "Badger/" and sends each message to the installed
 * BadgerLogger. While no logger is set, messages go to android.util.Log at the same level instead.
 * Monitor calls make the same choice, falling back to info-level Log output. setLogger is
 * internal, so the logger can only be installed from inside this module.
 */
package com.bytedance.badger

import android.util.Log

import org.json.JSONObject

object BadgerLog {
    /**
     * Volatile, so a logger installed on one thread is seen by logging calls made on other
     * threads.
     */
    @Volatile
    private var logger: BadgerLogger? = null

    private fun prefixTag(tag: String) = "Badger/$tag"

    @JvmStatic
    fun debug(tag: String, msg: String) {
        // The elvis fallback runs whenever the safe call yields null, which covers the case where
        // no logger is set.
        logger?.d(prefixTag(tag), msg) ?: Log.d(prefixTag(tag), msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String, tr: Throwable?) {
        logger?.w(prefixTag(tag), msg, tr) ?: Log.w(prefixTag(tag), msg, tr)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        logger?.w(prefixTag(tag), msg) ?: Log.w(prefixTag(tag), msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String, tr: Throwable?) {
        logger?.i(prefixTag(tag), msg, tr) ?: Log.i(prefixTag(tag), msg, tr)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        logger?.i(prefixTag(tag), msg) ?: Log.i(prefixTag(tag), msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String, tr: Throwable?) {
        logger?.e(prefixTag(tag), msg, tr) ?: Log.e(prefixTag(tag), msg, tr)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        logger?.e(prefixTag(tag), msg) ?: run {
            Log.e(prefixTag(tag), msg)
        }
    }

    internal fun setLogger(logger: BadgerLogger) {
        this.logger = logger
    }

    fun monitor(event: String, params: JSONObject) {
        // Copied to a local, so the null check and the call use the same logger even if setLogger
        // runs in between.
        val logger = logger
        if (logger != null) {
            logger.monitor(event, params)
        } else {
            // With no logger, the event name goes into the Log tag and the params are
            // pretty-printed with an indent of 2.
            Log.i("[BadgerMonitor] $event", params.toString(2))
        }
    }

    fun monitorBatch(events: List<Pair<String, String>>) {
        val logger = logger
        if (logger != null) {
            logger.monitorBatch(events)
        } else {
            // The fallback logs only the event names (the first of each pair), not their values.
            Log.i("[BadgerMonitorBatch]", " events: ${events.map { it.first }}")
        }
    }
}
