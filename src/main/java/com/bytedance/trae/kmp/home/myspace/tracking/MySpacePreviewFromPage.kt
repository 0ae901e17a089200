/*
 * Where a preview was opened; sent as from_page with preview show and result events.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpacePreviewFromPage(val value: String) {
    LibraryGrid("library_grid"),
    LibraryList("library_list"),
    SearchResult("search_result"),
    Lark("lark"),
    Chat("chat"),
}
