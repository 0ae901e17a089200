/*
 * Preview click actions; trackPreviewClick sends each value string as the action field.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpacePreviewClickAction(val value: String) {
    OpenTask("open_task"),
    StartNewChat("start_new_chat"),
    Share("share"),
    Download("download"),
    Close("close"),
    MoreMenu("more_menu"),
}
