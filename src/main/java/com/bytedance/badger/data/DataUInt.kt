/*
 * Wraps an unsigned Int; data returns udata, and toString prints the unsigned decimal.
 */
package com.bytedance.badger.data

class DataUInt(val udata: UInt) : IBadgerData {

    val data: UInt
        get() = udata

    override fun toString(): String {
        return udata.toString()
    }
}
