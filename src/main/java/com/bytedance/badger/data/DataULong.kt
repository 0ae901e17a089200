/*
 * Wraps an unsigned Long; data returns udata, and toString prints the unsigned decimal.
 */
package com.bytedance.badger.data

class DataULong(val udata: ULong) : IBadgerData {

    val data: ULong
        get() = udata

    override fun toString(): String {
        return udata.toString()
    }
}
