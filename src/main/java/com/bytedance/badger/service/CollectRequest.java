/*
 * Immutable holder for one queued collection: the sample size, the delay and the listener that
 * receives its outcome.
 */
package com.bytedance.badger.service;

final class CollectRequest {
    final int size;
    final int delay;
    final CollectListener listener;

    CollectRequest(int size, int delay, CollectListener listener) {
        this.size = size;
        this.delay = delay;
        this.listener = listener;
    }
}
