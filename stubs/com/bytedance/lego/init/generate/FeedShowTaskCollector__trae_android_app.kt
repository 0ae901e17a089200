// Stand-in for the lego init SDK's generated collector (com.bytedance.lego.init.generate). The
// generator lists the app's tasks annotated for this kind; the app has none, so it adds nothing.
package com.bytedance.lego.init.generate

import com.bytedance.lego.init.IFeedShowTaskCollector
import com.bytedance.lego.init.model.FeedShowTaskInfo

class FeedShowTaskCollector__trae_android_app : IFeedShowTaskCollector {
    override fun collectTask(list: MutableList<FeedShowTaskInfo>) {
    }
}
