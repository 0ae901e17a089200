/*
 * Kinds of item in a library show event, sent as the type field.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpaceShowType(val value: String) {
    Group("group"),
    Artifact("artifact"),
}
