/*
 * Forwards shared-code log entries to FLogger, sending each of the four KmpALogLevel values to the
 * matching FLogger call. Log upload requests pass straight through with the same scene, time
 * window and completion callback.
 */
package com.bytedance.trae.kmp

import com.bytedance.trae.kmp.log.KmpALogEntry
import com.bytedance.trae.kmp.log.KmpALogHandler
import com.bytedance.trae.kmp.log.KmpALogLevel
import com.bytedance.trae.utils.logger.FLogger

internal class AndroidKmpALogHandler : KmpALogHandler {
    override fun write(entry: KmpALogEntry) {
        when (entry.level) {
            KmpALogLevel.Debug -> FLogger.d(entry.tag, entry.message)
            KmpALogLevel.Info -> FLogger.i(entry.tag, entry.message)
            KmpALogLevel.Warn -> FLogger.w(entry.tag, entry.message)
            KmpALogLevel.Error -> FLogger.e(entry.tag, entry.message)
        }
    }

    override fun upload(
        scene: String,
        startTimeSeconds: Long,
        endTimeSeconds: Long,
        completion: (Boolean) -> Unit,
    ) {
        FLogger.uploadALog(scene, startTimeSeconds, endTimeSeconds, completion)
    }
}
