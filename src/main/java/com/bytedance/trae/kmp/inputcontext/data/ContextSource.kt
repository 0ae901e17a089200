/*
 * Lists the four sources that context pages and thumbnails are requested from.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ContextSource {
    PROJECT_FILES,
    ARTIFACTS,
    LARK_DOCS,
    LARK_CONTACTS
}
