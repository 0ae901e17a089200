// Stand-in for the lego init SDK's generated collector (com.bytedance.lego.init.generate). The
// generator lists the app's tasks annotated for this kind; the app has none, so it adds nothing.
package com.bytedance.lego.init.generate

import com.bytedance.lego.init.IPeriodTaskCollector
import com.bytedance.lego.init.model.PeriodTaskInfo

class PeriodTaskCollector__trae_android_app : IPeriodTaskCollector {
    override fun collectPeriodTask(list: MutableList<PeriodTaskInfo>) {
    }
}
