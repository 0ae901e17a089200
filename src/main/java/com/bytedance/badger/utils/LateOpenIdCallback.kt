package com.bytedance.badger.utils

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportResult

/**
 * Outcome of the report sent after a late open id is applied. It is only logged and never retried.
 */
internal class LateOpenIdCallback : ReportCallback {
    override fun onResult(result: ReportResult) {
        when (result) {
            is ReportResult.Success -> BadgerLog.debug(
                "vivo#",
                "handleLateOpenId: report success, isFull=${result.isFull}"
            )

            is ReportResult.Failure -> BadgerLog.warn(
                "vivo#",
                "handleLateOpenId: report failed, error=${result.error}"
            )
        }
    }
}
