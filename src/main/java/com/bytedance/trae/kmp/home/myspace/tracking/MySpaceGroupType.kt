/*
 * Kinds of group whose value string MySpaceTracker sends as group_type.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpaceGroupType(val value: String) {
    Pinned("pinned"),
    Folder("folder"),
}
