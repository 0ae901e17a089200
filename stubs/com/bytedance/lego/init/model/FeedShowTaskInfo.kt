// Stand-in for the lego init SDK's FeedShowTaskInfo (com.bytedance.lego.init.model): an entry a generated
// collector hands out. The app declares no such tasks, so nothing reads its members.
package com.bytedance.lego.init.model

class FeedShowTaskInfo
