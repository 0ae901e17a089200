/*
 * Library outcomes whose value string trackLibraryResult sends as the action field, alongside a
 * result status.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpaceLibraryResultAction(val value: String) {
    PageLoad("page_load"),
    Search("search"),
    ArtifactOpen("artifact_open"),
    Share("share"),
    OpenTask("open_task"),
    StartNewChat("start_new_chat"),
    Pin("pin"),
    Unpin("unpin"),
}
