/*
 * Lists the five kinds of item that a piece of input context can be selected as.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class InputContextSelectionKind {
    FILE,
    FOLDER,
    ARTIFACT,
    LARK_DOC,
    LARK_CONTACT,
}
