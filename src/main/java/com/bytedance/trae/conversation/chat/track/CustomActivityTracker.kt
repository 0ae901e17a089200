/*
 * Reports show and click events for an activity entry, each carrying its position. report wraps
 * the call in runCatching, so a reporting error never reaches the caller.
 */
package com.bytedance.trae.conversation.chat.track

import com.bytedance.trae.applog.api.IApplog
import org.json.JSONObject

/**
 * 运营活动入口埋点
 */
object CustomActivityTracker {

    private const val EVENT_HOME_ENTRY_SHOW = "custom_activity_entry_show"
    private const val EVENT_HOME_ENTRY_CLICK = "custom_activity_entry_click"

    /** 入口曝光 */
    fun trackHomeEntryShow(position: String) = report(EVENT_HOME_ENTRY_SHOW, position)

    /** 入口点击 */
    fun trackHomeEntryClick(position: String) = report(EVENT_HOME_ENTRY_CLICK, position)

    private fun report(event: String, position: String) {
        runCatching { IApplog.reportEvent(event, JSONObject().put("position", position)) }
    }
}
