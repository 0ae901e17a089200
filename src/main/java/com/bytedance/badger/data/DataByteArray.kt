/*
 * Wraps raw bytes as IBadgerData, and toString decodes them as UTF-8 text.
 */
package com.bytedance.badger.data

class DataByteArray(val data: ByteArray) : IBadgerData {
    override fun toString(): String {
        return data.toString(Charsets.UTF_8)
    }
}
