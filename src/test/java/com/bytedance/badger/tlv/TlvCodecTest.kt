/*
 * Round-trips FeatureMetrics through TlvWriter and TlvReader, and checks that NativeResult reads
 * the code, the message and the decoded list back. It also checks the failure result when the
 * native core is absent.
 */
package com.bytedance.badger.tlv

import com.bytedance.badger.metrics.FeatureMetrics
import com.bytedance.badger.monitor.TlvNodeDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TlvCodecTest {

    @Test
    fun encodedFeatureMetricsDecodeFromAResultList() {
        val metrics = listOf(
            FeatureMetrics(7, 120L, 20L, 100L, hasError = false, isFromStore = true, isFromAsync = false),
            FeatureMetrics(9, 5L, 0L, 5L, hasError = true, isFromStore = false, isFromAsync = true),
        )
        // The layout mirrors a native result: int 0 as the result code, "ok" as the message, then
        // the list that getList(0, ...) decodes.
        val writer = TlvWriter().writeInt(0).writeString("ok").beginList()
        metrics.forEach { it.writeTo(writer) }
        val nodes = TlvReader(writer.endList().toByteArray()).readAll()

        val result = NativeResult(694703758, nodes, ByteArray(0))
        assertEquals(0, result.getResultCode())
        assertEquals("ok", result.getMessage())
        // The decoded list must equal the originals field for field, in the same order.
        assertEquals(metrics, result.getList(0, TlvNodeDecoder))
        // A node with too few fields is dropped rather than failing the list.
        assertEquals(emptyList<FeatureMetrics>(), NativeResult(1, listOf(TlvIntVal(0), StringVal(""), ListVal(listOf(ObjectVal(listOf(TlvIntVal(1)))))), ByteArray(0)).getList(0, TlvNodeDecoder))
    }

    @Test
    fun requestWithoutTheNativeCoreFailsWithAMessage() {
        // No library is loaded in this test, so the request must come back as a failure with code
        // -1 and a non-empty message rather than throwing.
        val result = NativeInvoker.request(694703758) { putInt(1).putString("scene").appendList(listOf(1L, true)) }
        assertFalse(result.isSuccess())
        assertEquals(-1, result.getResultCode())
        assertEquals(true, result.getMessage().isNotEmpty())
    }
}
