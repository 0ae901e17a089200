/*
 * Wraps an Int as IBadgerData; toString gives decimal text, so -7 yields "-7".
 */
package com.bytedance.badger.data

class DataInt(val data: Int) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
