// Stand-in for the lego init SDK's generated collector (com.bytedance.lego.init.generate). The
// generator lists the app's tasks annotated for this kind; the app has none, so it adds nothing.
package com.bytedance.lego.init.generate

import com.bytedance.lego.init.IDelayTaskCollector
import com.bytedance.lego.init.model.DelayTaskInfo

class DelayTaskCollector__trae_android_app : IDelayTaskCollector {
    override fun collectDelayTask(list: MutableList<DelayTaskInfo>) {
    }
}
