/*
 * Forwards only true values to the wrapped collector and drops false emissions.
 */
package com.bytedance.trae.conversation

import kotlinx.coroutines.flow.FlowCollector

class FilteredFullDetailCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
