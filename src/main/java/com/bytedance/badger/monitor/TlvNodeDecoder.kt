/*
 * Turns a TLV object node into a FeatureMetrics record by reading its first seven fields by
 * position. Those fields are an int feature id, three long timings, then three boolean flags. It
 * is shaped as a function so it can be passed wherever a (TlvNode) -> FeatureMetrics is expected.
 */
package com.bytedance.badger.monitor

import com.bytedance.badger.metrics.FeatureMetrics
import com.bytedance.badger.tlv.ObjectVal
import com.bytedance.badger.tlv.TlvBoolVal
import com.bytedance.badger.tlv.TlvIntVal
import com.bytedance.badger.tlv.TlvLongVal
import com.bytedance.badger.tlv.TlvNode

/**
 * TLV节点解码器，用于解析存储在TLV中的指标数据
 */
internal object TlvNodeDecoder : (TlvNode) -> FeatureMetrics {
    override fun invoke(node: TlvNode): FeatureMetrics {
        // Nodes that are not ObjectVal, or that have fewer than seven fields, are rejected with
        // IllegalArgumentException.
        if (node !is ObjectVal) {
            throw IllegalArgumentException("Expected ObjectVal node")
        }

        if (node.fields.size < 7) {
            throw IllegalArgumentException("Insufficient fields in node")
        }

        // Fields past the seventh are ignored. A field of the wrong TLV type fails its cast with
        // ClassCastException rather than IllegalArgumentException.
        val featureId = (node.fields[0] as TlvIntVal).value
        val totalTimeMs = (node.fields[1] as TlvLongVal).value
        val waitTimeMs = (node.fields[2] as TlvLongVal).value
        val collectTimeMs = (node.fields[3] as TlvLongVal).value
        val isError = (node.fields[4] as TlvBoolVal).value
        val isFromStore = (node.fields[5] as TlvBoolVal).value
        val fromAsync = (node.fields[6] as TlvBoolVal).value

        return FeatureMetrics(
            featureId, totalTimeMs, waitTimeMs, collectTimeMs, isError,isFromStore,fromAsync
        )
    }
}
