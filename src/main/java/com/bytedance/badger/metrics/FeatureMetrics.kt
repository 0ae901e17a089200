/*
 * Holds timing and origin flags for one feature and writes them as a single TLV object.
 */
package com.bytedance.badger.metrics

import com.bytedance.badger.tlv.Encodable
import com.bytedance.badger.tlv.TlvWriter

internal data class FeatureMetrics(
    val featureId: Int,
    val totalTimeMs: Long,
    val queueWaitTimeMs: Long,
    val collectTimeMs: Long,
    val hasError: Boolean,
    val isFromStore: Boolean,
    val isFromAsync: Boolean,
) : Encodable {
    /**
     * Fields are written in a fixed order, and a reader must read them back in the same order:
     * int, three longs, three booleans.
     */
    override fun writeTo(writer: TlvWriter) {
        writer.beginObject()
            .writeInt(this.featureId)
            .writeLong(this.totalTimeMs)
            .writeLong(this.queueWaitTimeMs)
            .writeLong(this.collectTimeMs)
            .writeBoolean(this.hasError)
            .writeBoolean(this.isFromStore)
            .writeBoolean(this.isFromAsync)
            .endObject()
    }

    companion object
}
