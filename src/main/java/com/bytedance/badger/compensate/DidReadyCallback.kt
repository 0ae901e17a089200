/*
 * Adapts the SDK's BadgerDidReadyCallback to DidEmptyCompensator.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.BadgerDidReadyCallback

/**
 * Registered once by DidEmptyCompensator: a ready DID releases the threads waiting for it and
 * replays the queued scenes on the compensator's thread.
 */
internal class DidReadyCallback : BadgerDidReadyCallback {
    override fun onDidReady(deviceId: String) {
        // Waiters are released synchronously before ReplayEventAction is queued under the name
        // "did_ready", so they do not wait for the replay.
        DidEmptyCompensator.notifyDidReady(deviceId)
        DidEmptyCompensator.runAsync("did_ready", ReplayEventAction(deviceId))
    }
}
