/*
 * Gathers fixed step names as compile-time string constants, covering app creation, entering main
 * and chat, chat page parts showing, message loading, launch info requests and switching to
 * background.
 */
package com.bytedance.trae.platform.model

/**
 * Because these are const vals in an object, each value is inlined at every use site, so changing
 * one requires recompiling the code that reads it.
 */
object FixedStepName {
    const val APP_CREATE_START = "app_create"
    const val LEAVE_CHAT_PAGE = "leave_chat_page"
    const val CHAT_PASTE_MESSAGE = "chat_past_message"
    const val INIT_TASK_FAIL = "init_task_fail"
    const val ENTER_CHAT = "enter_chat"
    const val LOAD_MESSAGE_FROM_CACHE = "load_message_from_cache"
    const val LOAD_MESSAGE_FROM_DB = "load_message_from_db"
    const val REQUEST_LAUNCH_INFO = "request_launch_info"
    const val REQUEST_LAUNCH_INFO_FINISH = "request_launch_info_finish"
    const val ENTER_MAIN = "enter_main"
    const val CHAT_DRAFT_LOAD_SUCCESS = "chat_draft_load_success"
    const val CHAT_TITLE_SHOW = "chat_title_show"
    const val CHAT_WCB_SHOW = "chat_wcb_show"
    const val CHAT_ACTION_BAR_SHOW = "chat_action_bar_show"
    const val CHAT_MESSAGE_SHOW = "chat_message_show"
    const val CHAT_INPUT_SHOW = "chat_input_show"
    const val CHAT_SUGGEST_SHOW = "chat_suggest_show"
    const val SWITCH_BACKGROUND = "switch_background"
}
