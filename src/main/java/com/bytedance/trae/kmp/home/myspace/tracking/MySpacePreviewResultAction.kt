/*
 * Preview outcomes whose value string trackPreviewResult sends as the action field.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpacePreviewResultAction(val value: String) {
    PreviewLoad("preview_load"),
    OpenTask("open_task"),
    StartNewChat("start_new_chat"),
    Share("share"),
    Download("download"),
}
