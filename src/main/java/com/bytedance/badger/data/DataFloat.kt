/*
 * Wraps a Float as IBadgerData; toString gives Kotlin's float text, so 1.5 yields "1.5".
 */
package com.bytedance.badger.data

class DataFloat(val data: Float) : IBadgerData {
    override fun toString(): String {
        return data.toString()
    }
}
