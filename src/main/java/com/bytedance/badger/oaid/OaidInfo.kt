/*
 * Mutable holder of one oaid lookup's vendor, limit, error, duration, type.
 */
package com.bytedance.badger.oaid

class OaidInfo{
    var vendor: String? = ""
    var limit=false
    var error: String? = ""
    var duration=0L
    var type=""
}
