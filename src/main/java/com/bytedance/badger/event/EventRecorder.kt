/*
 * Keeps a per-event queue of recent key/value entries plus first and last timestamps, and triggers
 * reports for configured events. Callers use record, which takes a deep snapshot of the values and
 * hands an EventReport to TaskDispatcher; its run then calls recordEvent. recordEvent either
 * resets all state on START, or normalizes and stores entries and may call
 * CustomReportHandler.report with an EventReportCallback. buildEventJson reads a queue and its
 * timing back as JSON. Both maps are guarded by lock, which EventReportCallback also takes around
 * SensorWindow.stop.
 */
package com.bytedance.badger.event

import com.bytedance.badger.Badger
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.network.CustomReportHandler
import com.bytedance.badger.service.SensorWindow
import com.bytedance.badger.tlv.NativeInvoker
import com.bytedance.badger.utils.TaskDispatcher
import java.util.ArrayDeque
import org.json.JSONArray
import org.json.JSONObject

object EventRecorder {

    /**
     * On START these are sent to NativeInvoker as a count followed by each code.
     */
    private val allowedCodes = listOf(4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011, 4012)

    /**
     * Internal so EventReportCallback can stop SensorWindow under the same lock that recordEvent
     * uses to start it.
     */
    internal val lock = Any()

    /**
     * Each queue holds the newest entry first, because entries are added with addFirst and trimmed
     * with removeLast.
     */
    private val eventQueues: LinkedHashMap<EventReportEnum, ArrayDeque<KeyEntry>> = linkedMapOf()

    private val eventTimings: LinkedHashMap<EventReportEnum, EventTiming> = linkedMapOf()

    fun recordEvent(ere: EventReportEnum, map: Map<String, Any?>) {
        // An enum whose value string is empty is rejected before any state changes.
        if (ere.value.isEmpty()) {
            BadgerLog.warn(
                "event_behavior# ",
                "record ignored: invalid eventName"
            )
            return
        }
        val now = System.currentTimeMillis()
        if (ere.value == EventReportEnum.START.value) {
            synchronized(lock) {
                // START throws away every event's queue and timing and ignores map, so only
                // START's empty queue remains afterwards.
                eventQueues.clear()
                eventTimings.clear()
                eventQueues[ere] = ArrayDeque()
                eventTimings[ere] = EventTiming(now, now)
                // The sensor window is stopped and the native request is made while the lock is
                // still held.
                SensorWindow.stop()

                val ret = NativeInvoker.request(904237534) {
                    putInt(allowedCodes.size)
                    appendList(allowedCodes)
                }
                val r = ret.getResultCode()
                BadgerLog.info(
                    "event_behavior# ",
                    "start event: clear event status=$r"
                )

            }
            BadgerLog.info("event_behavior# ", "start event: clear done.")
        } else {
            // Normalizing happens outside the lock, and entries that fail to normalize are dropped
            // here.
            val nm = normalizeMap(map)
            val c = BadgerConfig
            synchronized(lock) {
                val queue = eventQueues.getOrPut(ere) {
                    ArrayDeque()
                }
                // Every entry from one call gets the same now timestamp.
                nm.forEach { (key, value) ->
                    queue.addFirst(KeyEntry(key, value, now))
                    // A limit of zero or less means no trimming. For example, with
                    // eventKeyMaxCount 3 and a queue [c, b, a], adding d gives [d, c, b, a], and
                    // removeLast drops a. A TOUCH queue is trimmed only when the key equals
                    // TOUCH.value, so other keys on it are never trimmed.
                    if (ere == EventReportEnum.TOUCH && key == EventReportEnum.TOUCH.value) {
                        val matchMaxCount = c.touchMaxCount
                        if (matchMaxCount <= 0) return@forEach
                        while (queue.size > matchMaxCount) {
                            queue.removeLast()
                        }
                    } else if (ere != EventReportEnum.TOUCH) {
                        val normalMaxCount = c.eventKeyMaxCount
                        if (normalMaxCount <= 0) return@forEach
                        while (queue.size > normalMaxCount) {
                            queue.removeLast()
                        }
                    }
                }
                // When enabled, the sensor window is started on every non-START event.
                if (c.enableRecordSensor) {
                    SensorWindow.start(Badger.context.applicationContext)
                }
                // The first event sets both times to now, and later events only move updateTimeMs.
                val timing = eventTimings[ere]
                if (timing == null) {
                    eventTimings[ere] = EventTiming(now, now)
                } else {
                    timing.updateTimeMs = now
                }
            }
            // The enum's code string is matched against triggerReportEvents; LOGIN_BUTTON, for
            // example, reports only if the config contains "4010".
            val s = when (ere) {
                EventReportEnum.START -> "4001"
                EventReportEnum.PHONE_INPUT -> "4002"
                EventReportEnum.PHONE_INPUT_START -> "4003"
                EventReportEnum.PHONE_INPUT_END -> "4004"
                EventReportEnum.AGREEMENT_BUTTON -> "4005"
                EventReportEnum.VERIFY_AND_LOGIN_BUTTON -> "4006"
                EventReportEnum.VERIFY_CODE_INPUT -> "4007"
                EventReportEnum.VERIFY_CODE_INPUT_START -> "4008"
                EventReportEnum.VERIFY_CODE_INPUT_END -> "4009"
                EventReportEnum.LOGIN_BUTTON -> "4010"
                EventReportEnum.TOUCH -> "4011"
            }
            if (c.triggerReportEvents.contains(s)) {
                BadgerLog.warn("event_behavior# ", "maybeTriggerReport start $ere")
                // Report failures are logged and not rethrown, so recording still counts as done.
                try {
                    CustomReportHandler.report(
                        14,
                        ReportMode.Complete,
                        callback = EventReportCallback(ere),
                        ignoreCheckForeground = false
                    )
                } catch (t: Throwable) {
                    BadgerLog.error(
                        "event_behavior# ",
                        "event report dispatch failed: ${t.message}",
                        t
                    )
                }
            }
        }
    }

    /**
     * The queue is copied under the lock and turned into JSON outside it; an unknown event yields
     * an empty array, and entries come out newest first.
     */
    private fun buildQueueJson(ere: EventReportEnum): JSONArray {
        val array = JSONArray()
        val snapshot = synchronized(lock) {
            eventQueues[ere]?.toList()
        } ?: emptyList()
        snapshot.forEach { entry ->
            val item = JSONObject()
            item.put("key", entry.key)
            val v = entry.value
            if (v == null) {
                item.put("value", JSONObject.NULL)
            } else {
                // Maps and lists become JSONObject and JSONArray, other unknown types become their
                // toString, and null is stored as JSONObject.NULL so the key stays present.
                val jsonValue: Any = when (v) {
                    is JSONObject, is JSONArray -> v
                    is Map<*, *> -> JSONObject(v)
                    is List<*> -> JSONArray(v)
                    is Boolean, is Number, is String -> v
                    else -> v.toString()
                }
                item.put("value", jsonValue)
            }
            item.put("create_time", entry.createTimeMs)
            array.put(item)
        }
        return array
    }

    /**
     * If anything throws, the result is an empty map, so record still dispatches with no values.
     */
    private fun snapshotValues(map: Map<String, Any>): Map<String, Any?> {
        return try {
            LinkedHashMap<String, Any?>().apply {
                map.forEach { (k, v) ->
                    this[k] = snapshotValue(v, 0)
                }
            }
        } catch (t: Throwable) {
            BadgerLog.warn(
                "event_behavior# ",
                "snapshotValues failed: ${t.message}"
            )
            emptyMap()
        }
    }

    /**
     * Depth grows by 2 for each level of nesting, and anything past 20 becomes null. A scalar at
     * depth 20 is kept, but a map or list at depth 20 returns null. Scalars, JSON objects and
     * other types come back as the same reference; only maps and lists are copied.
     */
    private fun snapshotValue(value: Any?, depth: Int): Any? {
        if (value == null) return null
        if (depth > 20) return null
        return when (value) {
            is Number, is Boolean, is String -> value
            is JSONObject, is JSONArray -> value
            is Map<*, *> -> {
                if (depth + 1 > 20) return null
                try {
                    LinkedHashMap<String, Any?>().apply {
                        // Entries whose key is not a String are left out.
                        value.forEach { (k, v) ->
                            if (k is String) {
                                this[k] = snapshotValue(v, depth + 2)
                            }
                        }
                    }
                } catch (t: Throwable) {
                    BadgerLog.warn(
                        "event_behavior# ",
                        "snapshotMap failed: ${t.message}"
                    )
                    null
                }
            }
            is List<*> -> {
                if (depth + 1 > 20) return null
                // If reading the size fails, the whole list becomes null; if reading an element
                // fails, the elements copied so far are returned.
                val size = try {
                        value.size
                } catch (_: Throwable) {
                        return null
                }
                val list = ArrayList<Any?>(size)
                for (i in 0 until size) {
                        val item = try {
                            value[i]
                        } catch (_: Throwable) {
                            return list
                        }
                        list.add(snapshotValue(item, depth + 2))
                }
                list
            }
            else -> value
        }
    }

    /**
     * Nothing is recorded when enableEventReport is off. The snapshot runs on the caller's thread
     * before dispatch, and a dispatch failure is only logged.
     */
    fun record(eventName: EventReportEnum, values: Map<String, Any>) {
        if (!BadgerConfig.enableEventReport) return
        val snapshot = try {
            snapshotValues(values)
        } catch (t: Throwable) {
            BadgerLog.warn(
                "event_behavior# ",
                "record ignored: snapshot failed: ${t.message}"
            )
            emptyMap()
        }

        try {
            TaskDispatcher.instance.execute(EventReport(eventName, snapshot))
        } catch (t: Throwable) {
            BadgerLog.error("event_behavior# ", "record failed: ${t.message}", t)
        }
    }

    /**
     * Top-level keys are trimmed and blank ones skipped, with no length limit at this level. Null
     * values are kept, while values that normalize to null are dropped.
     */
    private fun normalizeMap(map: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        map.forEach { (k, v) ->
            val key = k.trim()
            if (key.isEmpty()) return@forEach
            val normalizedValue = if (v == null) null else normalizeJsonValue(v, 0) ?: return@forEach
            result[key] = normalizedValue
        }
        return result
    }

    /**
     * Each nesting level adds 2 to depth, once here and once in normalizeNestedMap or
     * normalizeList. JSON nulls that opt returns as JSONObject.NULL reach else, become null and
     * are then dropped by the caller.
     */
    private fun normalizeJsonValue(value: Any?, depth: Int): Any? {
        if (depth > 20) return null
        return when (value) {
            null -> null
            is JSONObject -> {
                val map = LinkedHashMap<String, Any?>()
                val it = value.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    map[k] = value.opt(k)
                }
                normalizeNestedMap(map, depth + 1)
            }
            is JSONArray -> {
                val list = ArrayList<Any?>()
                val size = value.length()
                for (i in 0 until size) {
                    list.add(value.opt(i))
                }
                normalizeList(list, depth + 1)
            }
            is Map<*, *> -> normalizeNestedMap(value, depth + 1)
            is List<*> -> normalizeList(value, depth + 1)
            is String, is Number, is Boolean -> value
            else -> null
        }
    }

    /**
     * Nested keys must be Strings and, after trimming, 1 to 128 characters long; other keys are
     * skipped.
     */
    private fun normalizeNestedMap(map: Map<*, *>, depth: Int): Map<String, Any?>? {
        if (depth > 20) return null
        val result = LinkedHashMap<String, Any?>()
        map.forEach { (k, v) ->
            val key = k as? String ?: return@forEach
            val normalizedKey = key.trim()
            if (normalizedKey.isEmpty() || normalizedKey.length > 128) return@forEach
            if (v == null) {
                result[normalizedKey] = null
            } else {
                normalizeJsonValue(v, depth + 1)?.let { result[normalizedKey] = it }
            }
        }
        return result
    }

    /**
     * Nulls are kept, but unsupported elements are removed, so [1, Any(), 2] becomes [1, 2] and
     * later positions shift.
     */
    private fun normalizeList(list: List<*>, depth: Int): List<Any?>? {
        if (depth > 20) return null
        val result = ArrayList<Any?>()
        list.forEach { v ->
            if (v == null) {
                result.add(null)
                return@forEach
            }
            normalizeJsonValue(v, depth + 1)?.let { result.add(it) }
        }
        return result
    }

    /**
     * If the event has no timing yet, both timestamps are written as 0.
     */
    fun buildEventJson(eventName: EventReportEnum): JSONObject {
        val values = buildQueueJson(eventName)
        val timing = synchronized(lock) {
            eventTimings[eventName]
        }
        return JSONObject().apply {
            putOpt("value", values)
            putOpt("create_time", timing?.createTimeMs ?: 0L)
            putOpt("update_time", timing?.updateTimeMs ?: 0L)
        }
    }

}

/**
 * Records a snapshot of an event's values when the dispatcher runs it.
 */
internal class EventReport(
    private val eventName: EventReportEnum,
    private val values: Map<String, Any?>
) : Runnable {
    /**
     * Runs recordEvent on whichever thread TaskDispatcher uses, with the map that record
     * snapshotted.
     */
    override fun run() {
        EventRecorder.recordEvent(eventName, values)
    }
}
