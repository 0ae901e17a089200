/*
 * Extension functions that turn a JSON object, a number, a Boolean or a string into an IBadgerData
 * by wrapping the receiver in its matching Data class, so callers can use one common type.
 */
package com.bytedance.badger.data

import org.json.JSONObject

/**
 * IBadgerData扩展
 */
fun JSONObject.toBadgerData(): IBadgerData = DataJson(this)
fun Short.toBadgerData(): IBadgerData = DataShort(this)
fun Int.toBadgerData(): IBadgerData = DataInt(this)
fun Long.toBadgerData(): IBadgerData = DataLong(this)
/**
 * Unsigned receivers get unsigned wrappers, so they keep their unsigned values.
 */
fun ULong.toBadgerData(): IBadgerData = DataULong(this)
fun UInt.toBadgerData(): IBadgerData = DataUInt(this)
fun Float.toBadgerData(): IBadgerData = DataFloat(this)
fun Boolean.toBadgerData(): IBadgerData = DataBoolean(this)
fun String.toBadgerData(): IBadgerData = DataString(this)
