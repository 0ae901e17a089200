/*
 * Checks whether a selection kind belongs to a context source. Each source accepts only its
 * matching kind, except PROJECT_FILES, which accepts both FILE and FOLDER.
 */
package com.bytedance.trae.conversation.inputcontext

internal fun InputContextSelectionKind.isValidFor(source: ContextSource): Boolean = when (source) {
    ContextSource.PLUGINS -> this == InputContextSelectionKind.PLUGIN
    ContextSource.PROJECT_FILES -> this == InputContextSelectionKind.FILE || this == InputContextSelectionKind.FOLDER
    ContextSource.SKILLS -> this == InputContextSelectionKind.SKILL
    ContextSource.LIBRARY -> this == InputContextSelectionKind.ARTIFACT
    ContextSource.LARK_DOCS -> this == InputContextSelectionKind.LARK_DOC
    ContextSource.LARK_CONTACTS -> this == InputContextSelectionKind.LARK_CONTACT
}
