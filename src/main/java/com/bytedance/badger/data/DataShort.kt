/*
 * Wraps a Short as IBadgerData; toString gives decimal text, so 12 yields "12".
 */
package com.bytedance.badger.data

class DataShort(val data: Short) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
