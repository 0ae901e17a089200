/*
 * Names four My Space list and grid views that a scroll action can target.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

enum class MySpaceScrollTarget {
    BaselineGrid,
    BaselineList,
    SearchList,
    LarkList,
}
