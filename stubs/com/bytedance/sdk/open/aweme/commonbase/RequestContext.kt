// Stand-in for the open SDK's request context: who calls (SDK name, version, the caller's entry) and the call's tracking data.
package com.bytedance.sdk.open.aweme.commonbase

import android.content.Context
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData

class RequestContext(
    val context: Context?,
    val sdkName: String,
    val sdkVersion: String,
    val callerEntry: String,
) {
    val openExtraData: OpenExtraData = OpenExtraData()
}
