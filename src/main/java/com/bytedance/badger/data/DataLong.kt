/*
 * Wraps a Long as IBadgerData; toString gives decimal text without a suffix.
 */
package com.bytedance.badger.data

class DataLong(val data: Long) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
