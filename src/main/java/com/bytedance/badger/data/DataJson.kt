/*
 * Wraps a JSONObject as IBadgerData, and toString gives its compact JSON text.
 */
package com.bytedance.badger.data

import org.json.JSONObject

class DataJson(val data: JSONObject) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
