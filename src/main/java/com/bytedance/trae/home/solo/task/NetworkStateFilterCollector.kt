/*
 * Wraps another collector and passes on only true values, so false emissions are dropped silently.
 */
package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.FlowCollector

class NetworkStateFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
