/*
 * Puts downstream messages back in downSeqId order. offer stores each message at or above
 * nextExpectedSeq in a sorted map. It then releases the unbroken run that starts at
 * nextExpectedSeq and moves that counter past each released message. Messages that arrive after a
 * missing sequence stay buffered, and windowStartTime records when that wait began. A caller can
 * check isExpired or isBufferFull and then call flush, which releases any run that has become
 * consecutive and reports whether later messages still wait behind a gap.
 */
package com.bytedance.trae.network

import com.bytedance.trae.utils.logger.FLogger
import java.util.TreeMap

class DownSeqSlidingWindow(
    private val maxBufferSize: Int = 200,
    private val maxWaitTimeMs: Long = 1000L
) {
    // downSeqId -> message
    val buffer = TreeMap<Long, WsMessage>()
    /**
     * This value only grows as messages are dispatched; reset returns it to 1, while clear leaves
     * it unchanged so older sequences stay rejected.
     */
    var nextExpectedSeq: Long = 1L
    /**
     * This is null whenever a drain leaves the buffer empty, and isExpired measures maxWaitTimeMs
     * from it.
     */
    private var windowStartTime: Long? = null

    /**
     * 处理新消息
     */
    fun offer(messages: List<WsMessage>, source: String): FlushResult {
        FLogger.i(
            "DownSeqSlidingWindow",
            "offer enter source=$source incoming=${messages.map { it.downSeqId }} nextExpectedSeq=$nextExpectedSeq"
        )
        messages.forEach { msg ->
            val seq = msg.downSeqId ?: return@forEach
            if (seq < nextExpectedSeq) {
                FLogger.w(
                    "DownSeqSlidingWindow",
                    "offer drop old source=$source seq=$seq nextExpectedSeq=$nextExpectedSeq"
                )
                return@forEach
            }
            // A repeated sequence id replaces the message already buffered under it, so only the
            // last copy is dispatched.
            buffer[seq] = msg
        }

        val result = drainConsecutive(source)

        FLogger.i(
            "DownSeqSlidingWindow",
            "offer exit source=$source dispatched=${result.messagesToDispatch.map { it.first.downSeqId }}  hasRemainingGap=${result.hasRemainingGap} gapStartSeq=${result.gapStartSeq} nextExpectedSeq=$nextExpectedSeq"
        )

        return result
    }


    /**
     * Flush 策略：
     * 1. 是否有新连续
     * 2. 是否有新 gap
     */
    fun flush(): FlushResult {
        if (buffer.isEmpty()) return FlushResult(emptyList(), false, null)
        var dispatch = mutableListOf<Pair<WsMessage, Boolean>>()

        while (buffer.isNotEmpty()) {
            val entry = buffer.firstEntry() ?: break
            val key: Long = entry.key
            // This is the same drain as in drainConsecutive. For example, nextExpectedSeq 3 with
            // keys {3, 5} releases 3, leaves 5, and reports gapStartSeq 3, the last sequence
            // released.
            if (key == nextExpectedSeq) {
                dispatch.add(entry.value to true)
                buffer.pollFirstEntry()
                nextExpectedSeq++
                FLogger.e("DownSeqSlidingWindow","flush:${nextExpectedSeq}")
            } else if (key < nextExpectedSeq) {
                buffer.pollFirstEntry()
            } else break
        }

        val hasGap = buffer.isNotEmpty()
        val gapStartSeq =  if (hasGap) nextExpectedSeq - 1 else  null

        // Unlike drainConsecutive, this restarts the timer at every flush that leaves entries
        // behind, so isExpired counts again from now.
        windowStartTime = if (hasGap) System.currentTimeMillis() else null

        return FlushResult(dispatch, hasGap, gapStartSeq)
    }

    fun isExpired(): Boolean {

        val start = windowStartTime ?: return false
        // The result is true once the elapsed time equals maxWaitTimeMs, not only when it exceeds
        // it.
        return (System.currentTimeMillis() - start >= maxWaitTimeMs)
    }

    fun isBufferFull(): Boolean = buffer.size >= maxBufferSize

    fun hasBuffered(): Boolean = buffer.isNotEmpty()

    fun clear() {
        buffer.clear()
        windowStartTime = null
    }

    fun reset() {
        buffer.clear()
        windowStartTime = null
        nextExpectedSeq = 1L
    }

    /**
     * 内部推进函数
     * 只负责：
     * 1. 连续性处理
     * 2. 维护时间窗口
     */
    private fun drainConsecutive(source: String): FlushResult {
        FLogger.d(
            "DownSeqSlidingWindow",
            "drainConsecutive  source=$source nextExpectedSeq=$nextExpectedSeq"
        )
        val dispatch = mutableListOf<Pair<WsMessage, Boolean>>()

        while (buffer.isNotEmpty()) {
            val entry = buffer.firstEntry() ?: break
            val key: Long = entry.key

            // 命中期望值 → 直接派发
            if (key == nextExpectedSeq) {
                // The Boolean paired with each dispatched message is always true on this path.
                dispatch.add(entry.value to true)
                buffer.pollFirstEntry()
                nextExpectedSeq++

                FLogger.e(
                    "DownSeqSlidingWindow",
                    "drainConsecutive nextExpectedSeq advanced source=$source to=$nextExpectedSeq"
                )

                continue
            }

            // Keys behind the counter are removed so that the loop can reach later entries instead
            // of stopping on a stale first key.
            if (key < nextExpectedSeq) {
                buffer.pollFirstEntry()
                continue
            }

            // 还没到期望值，说明 gap 存在
            break
        }

        // 维护时间窗口（用于 isExpired 判定）
        if (buffer.isNotEmpty() && windowStartTime == null) {
            windowStartTime = System.currentTimeMillis()
        }
        if (buffer.isEmpty()) {
            windowStartTime = null
        }

        return FlushResult(dispatch, false, null)
    }


}
