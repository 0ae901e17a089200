/*
 * Wraps a Boolean flow so its collectors receive only true emissions.
 */
package com.bytedance.trae.conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFullDetailFlow(
    private val source: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FilteredFullDetailCollector(collector))
    }
}
