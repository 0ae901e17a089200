/*
 * Scene-completion callback that ignores the update info and flushes feature metrics through
 * BadgerMonitor.
 */
package com.bytedance.badger.network

import com.bytedance.badger.data.BadgerUpdateInfo
import com.bytedance.badger.monitor.BadgerMonitor
import kotlin.Unit

object FlushOnSceneCompleteCallback : (BadgerUpdateInfo) -> Unit {
    override fun invoke(info: BadgerUpdateInfo) {
        BadgerMonitor.reportFeatureMetrics()
    }
}
