/*
 * Lists the three tabs that My Space can show.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

enum class MySpaceTab {
    Cloud,
    Lark,
    Pc,
}
