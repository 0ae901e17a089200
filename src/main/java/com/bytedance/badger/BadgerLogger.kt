/*
 * Declares the host-side sink: leveled log calls, some with an optional throwable, plus monitor
 * for one event with JSON parameters and monitorBatch for a list of string pairs.
 */
package com.bytedance.badger

import org.json.JSONObject

/**
 * The host's logger and monitor sink, set through BadgerInitParams.
 */
interface BadgerLogger {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun i(tag: String, msg: String, tr: Throwable?)
    fun w(tag: String, msg: String)
    fun w(tag: String, msg: String, tr: Throwable?)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, tr: Throwable?)
    fun monitor(event: String, params: JSONObject)
    fun monitorBatch(events: List<Pair<String, String>>)
}
