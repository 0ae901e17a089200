/*
 * Library click actions; MySpaceTracker.trackLibraryClick sends each value string as the action
 * field of the library click event.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpaceLibraryClickAction(val value: String) {
    SourceTab("source_tab"),
    SearchSubmit("search_submit"),
    SearchResult("search_result"),
    ArtifactOpen("artifact_open"),
    LayoutSwitch("layout_switch"),
    Pin("pin"),
    Unpin("unpin"),
    MoreMenu("more_menu"),
    GroupExpand("group_expand"),
    OpenTask("open_task"),
    StartNewChat("start_new_chat"),
    Share("share"),
}
