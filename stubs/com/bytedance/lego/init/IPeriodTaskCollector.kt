// Stand-in for the lego init SDK's collector interface (com.bytedance.lego.init).
package com.bytedance.lego.init

import com.bytedance.lego.init.model.PeriodTaskInfo

interface IPeriodTaskCollector {
    fun collectPeriodTask(list: MutableList<PeriodTaskInfo>)
}
