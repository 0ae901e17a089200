/*
 * Callback that stores the delivered device id in the shared ObjectRef and counts down the latch,
 * releasing a thread waiting on it to read the id.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.BadgerLog
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class DidFallbackCallback(
        val deviceIdRef: Ref.ObjectRef<String>,
        val task: PendingTask,
        val latch: CountDownLatch,
        startTime: Long
) : Function1<String, Unit> {

    override fun invoke(deviceId: String) {
        deviceIdRef.element = deviceId
        BadgerLog.warn("did_fallback#", "did fallback success task_id=${task.sceneId}")
        latch.countDown()
    }
}
