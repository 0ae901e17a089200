package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.applog.api.IApplog
import org.json.JSONObject

/**
 * Events of the input box's "+" menu: the menu shown, a reference source picked from it, and the
 * results a reference picker showed.
 */
object InputTracker {
    private const val EVENT_PLUS_MENU_SHOW = "input_plus_menu_show"
    private const val EVENT_PLUS_REFERENCE_CLICK = "input_plus_reference_click"
    private const val EVENT_REFERENCE_RESULT_VIEW = "input_reference_result_view"

    /** The reference source a menu entry or picker stands for. */
    enum class InputContextMenuName(val value: String) {
        CURRENT_FOLDER_FILES("current_folder_files"),
        TRAE_ARTIFACTS("trae_artifacts"),
        LARK_DOCS("lark_docs"),
        LARK_CONTACTS("lark_contacts"),
        PLUGIN("plugin"),
        SKILL("skill"),
    }

    fun trackPlusMenuShow(chatMode: SoloChatMode) {
        report(EVENT_PLUS_MENU_SHOW) { put("chat_mode", chatMode.value) }
    }

    fun trackPlusReferenceClick(menuName: InputContextMenuName, chatMode: SoloChatMode) {
        report(EVENT_PLUS_REFERENCE_CLICK) {
            put("menu_name", menuName.value)
            put("chat_mode", chatMode.value)
        }
    }

    fun trackReferenceResultView(menuName: InputContextMenuName, resultCount: Int, durationMs: Long, chatMode: SoloChatMode) {
        report(EVENT_REFERENCE_RESULT_VIEW) {
            put("menu_name", menuName.value)
            put("result_count", resultCount)
            put("duration", durationMs)
            put("chat_mode", chatMode.value)
        }
    }

    // A tracking failure never reaches the caller.
    private fun report(event: String, params: JSONObject.() -> Unit) {
        runCatching { IApplog.reportEvent(event, JSONObject().apply(params)) }
    }
}
