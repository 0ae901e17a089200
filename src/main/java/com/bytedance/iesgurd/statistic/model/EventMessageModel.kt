/*
 * Packs an event sub-type and optional details into a JSON object and sends it via UploadStatistic
 * as a geckosdk_event_message event.
 */
package com.bytedance.iesgurd.statistic.model

import com.bytedance.iesgurd.core.EventSubType
import com.bytedance.iesgurd.statistic.UploadStatistic
import org.json.JSONObject

data class EventMessageModel(
  private val subType: EventSubType,
  private val accessKey: String? = null,
  private val channels: String? = null,
  private val errMsg: String? = null,
  private val extra: String? = null,
  private val duration: Long = 0L
) {
  fun upload() {
    val jsonObject = JSONObject()
    jsonObject.put("sub_type", subType.type)
    // Null fields are omitted from the JSON, not written as null.
    if (accessKey != null) jsonObject.put("access_key", accessKey)
    if (channels != null) jsonObject.put("channels", channels)
    if (errMsg != null) jsonObject.put("err_msg", errMsg)
    if (extra != null) jsonObject.put("extra", extra)
    // A zero duration, the default, counts as unset and is omitted.
    if (duration != 0L) jsonObject.put("duration", duration)
    UploadStatistic.uploadEventWithJson("geckosdk_event_message", jsonObject)
  }
}
