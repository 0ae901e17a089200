/*
 * Unit tests for DownSeqSlidingWindow, which releases push messages by down_seq_id only as runs
 * without gaps. The seqs helper reduces a FlushResult to the ids it released, in order.
 */
package com.bytedance.trae.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownSeqSlidingWindowTest {
    private fun seqs(result: FlushResult) = result.messagesToDispatch.map { it.first.downSeqId }

    @Test
    fun outOfOrderMessagesAreReleasedAsGapFreeRun() {
        val window = DownSeqSlidingWindow()
        // The window expects seq 1 first, so 2 and 3 are held back.
        assertEquals(emptyList<Long>(), seqs(window.offer(listOf(WsMessage(2), WsMessage(3)), "ws")))
        assertTrue(window.hasBuffered())
        // Seq 1 closes the gap, so all three come out in ascending order.
        assertEquals(listOf(1L, 2L, 3L), seqs(window.offer(listOf(WsMessage(1)), "ws")))
        assertFalse(window.hasBuffered())
        // a seq below the next expected one is dropped
        assertEquals(emptyList<Long>(), seqs(window.offer(listOf(WsMessage(2)), "ws")))
        assertFalse(window.hasBuffered())
    }

    @Test
    fun flushAfterGapReportsWhereTheGapStarts() {
        // With a zero wait, the window counts as expired as soon as it holds something back.
        val window = DownSeqSlidingWindow(maxWaitTimeMs = 0)
        // Seq 2 is missing, so 3 cannot be released in order.
        window.offer(listOf(WsMessage(1), WsMessage(3)), "ws")
        assertTrue(window.isExpired())
        val result = window.flush()
        assertTrue(result.hasRemainingGap)
        assertEquals(1L, result.gapStartSeq)
    }
}
