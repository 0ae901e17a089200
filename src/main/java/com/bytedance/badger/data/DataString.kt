/*
 * Wraps a String as IBadgerData; toString returns the text unchanged.
 */
package com.bytedance.badger.data

class DataString(val data: String) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
