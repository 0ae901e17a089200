/*
 * Lists the kinds of picked context item a selection can hold.
 */
package com.bytedance.trae.conversation.inputcontext

enum class InputContextSelectionKind {
    FILE,
    FOLDER,
    SKILL,
    PLUGIN,
    ARTIFACT,
    LARK_DOC,
    LARK_CONTACT,
}
