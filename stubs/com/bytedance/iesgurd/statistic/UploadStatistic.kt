// Stand-in for the resource-package SDK's statistics uploader (com.bytedance.iesgurd.statistic): the
// analytics service is not rebuilt, so each event is logged.
package com.bytedance.iesgurd.statistic

import android.util.Log
import org.json.JSONObject

object UploadStatistic {
    fun uploadEventWithJson(event: String, json: JSONObject) {
        Log.i("UploadStatistic", "$event $json")
    }
}
