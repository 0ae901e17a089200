/*
 * Turns named checkpoints and records into log lines timed against the most recent checkpoint,
 * with optional reports handed to subclasses. checkpoint swaps the shared lastCheckpoint under the
 * object's lock; onRecord reads it once, builds the message, passes it to log and then, for the
 * report variants, to sendReport. Subclasses supply the tag and the reporting; log can be
 * overridden and by default goes through AccountLog with a "Profiler/" tag prefix.
 */
package com.bytedance.sdk.account.log.util

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.log.util.IProfiler.Companion.ERROR
import com.bytedance.sdk.account.log.util.IProfiler.Companion.INFO
import com.bytedance.sdk.account.log.util.IProfiler.Companion.WARN
import com.bytedance.sdk.account.log.util.IProfiler.RecordLevel

abstract class BaseProfiler : IProfiler {


    /**
     * Shared between threads: written only inside the synchronized block of checkpoint, read
     * without the lock by onRecord.
     */
    @Volatile
    private var lastCheckpoint: Checkpoint? = null

    final override fun checkpoint(checkpointName: String) {
        val now = EventTime.now()
        // The block returns the previous checkpoint paired with the new one, so reading the old
        // value and storing the new one cannot interleave with another checkpoint call.
        val recorded = synchronized(this) {
            val lastCheckpoint = lastCheckpoint
            val recorded = Checkpoint(checkpointName, EventTime.now())
            this.lastCheckpoint = recorded
            return@synchronized lastCheckpoint to recorded
        }
        // Holds the checkpoint that was current before this call; the duration runs from it to the
        // timestamp taken before the lock, e.g. previous at 1,000 ms and now at 1,250 ms logs
        // "Duration: 250ms" followed by the nano delta.
        val recordedName = recorded.first
        buildString {
            append("[Checkpoint] $checkpointName ")
            if (recordedName != null) {
                val duration = now - recordedName.eventTime
                append("\n  >> last checkpoint: ${recordedName.name} Duration: $duration")
            }
            log(INFO, getTag(), this.toString(), null)
        }
    }

    /**
     * Takes one snapshot of lastCheckpoint and one timestamp, so the elapsed time in the log line
     * and in the report are the same.
     */
    private fun onRecord(recordName: String, @RecordLevel level: Int, throwable: Throwable?, sendReport: Boolean,
                         vararg params: Pair<String, Any?>) {
        val lastCheckpoint = lastCheckpoint
        val now = EventTime.now()
        // Holds the full message, not just a duration: level header, params on a new line when
        // there are any, then the elapsed-time line when a checkpoint exists.
        val duration = buildString {
            when (level) {
                ERROR -> append("[ERROR] $recordName")
                WARN -> append("[WARN] $recordName")
                else -> append("[Record] $recordName")
            }
            if (params.isNotEmpty()) {
                append("\n").append(LogFormatter.formatLogParams(params))
            }
        }.let { rawLog ->
            if (lastCheckpoint != null) {
                val duration = now - lastCheckpoint.eventTime
                buildString {
                    append(rawLog)
                    append("\n  >> Time elapsed since ${lastCheckpoint.name}: $duration")
                }
            } else {
                rawLog
            }

        }
        log(level, getTag(), duration, throwable)
        if (sendReport) {
            // Without any checkpoint yet, sendReport receives null for both the checkpoint name
            // and the elapsed time.
            sendReport(recordName, level, lastCheckpoint?.name, lastCheckpoint?.let { now - it.eventTime }, params)
        }
    }

    final override fun recordLogOnly(recordName: String, @RecordLevel level: Int, throwable: Throwable?,
                                     vararg params: Pair<String, Any?>) = onRecord(
            recordName, level, throwable, false, *params
    )

    /**
     * ERROR and WARN keep the throwable; INFO and any other value go to AccountLog.i and drop it.
     * With getTag() "Login" at INFO, LogWrapper finally prints the tag
     * "BDAccountSDK/I/Profiler/Login".
     */
    open fun log(@RecordLevel level: Int, tag: String, msg: String, throwable: Throwable?) {
        when (level) {
            ERROR -> AccountLog.e("$TAG_PREFIX$tag", msg, throwable)
            WARN -> AccountLog.w("$TAG_PREFIX$tag", msg, throwable)
            else -> AccountLog.i("$TAG_PREFIX$tag", msg)
        }
    }

    final override fun recordWithReport(recordName: String, @RecordLevel level: Int, throwable: Throwable?,
                                        vararg params: Pair<String, Any?>) = onRecord(
            recordName, level, throwable, true, *params)

    /**
     * The shorter overloads default to INFO with no throwable.
     */
    final override fun recordLogOnly(recordName: String, vararg params: Pair<String, Any?>) =
            recordLogOnly(recordName, INFO, null, *params)

    final override fun recordWithReport(recordName: String, vararg params: Pair<String, Any?>) =
            recordWithReport(recordName, INFO, null, *params)

    final override fun recordLogOnly(recordName: String) =
            recordLogOnly(recordName, INFO, null)

    final override fun recordWithReport(recordName: String) =
            recordWithReport(recordName, INFO, null)

    /**
     * Returns a new builder on each call; nothing is logged until its logOnly or logAndReport
     * runs.
     */
    final override fun newRecord(recordName: String): IProfiler.RecordBuilder =
            IProfiler.RecordBuilder(recordName, this)

    abstract override fun getTag(): String

    /**
     * Called after the log line, only from the recordWithReport paths, with the same checkpoint
     * snapshot used for the message.
     */
    abstract fun sendReport(recordName: String, @RecordLevel level: Int, checkpointName: String?,
                            timeSinceLastCheckpoint: EventTimeDiff?,
                            params: Array<out Pair<String, Any?>>)

    class Checkpoint(val name: String, val eventTime: EventTime)

    companion object {
        private const val TAG_PREFIX = "Profiler/"
    }
}
