/*
 * A Flow that re-emits only the true values of its source by collecting the source through
 * NetworkStateFilterCollector.
 */
package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkStateFilterFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NetworkStateFilterCollector(collector))
    }
}
