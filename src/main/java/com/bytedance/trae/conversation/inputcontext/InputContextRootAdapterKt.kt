/*
 * Maps each ContextSource to the title string and icon shown in its root row. Titles come from the
 * multilanguage resources and icons from the conversation module's drawables. The when has no else
 * branch, so a new source will not compile until it is mapped here.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.multilanguage.R

internal fun presentationFor(source: ContextSource): RootSourcePresentation = when (source) {
    // The adapter calls getString on this title with the project display name as its format
    // argument.
    ContextSource.PROJECT_FILES -> RootSourcePresentation(
        titleRes = R.string.trae_input_context_project_files,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_chat_attachment_files,
    )
    ContextSource.SKILLS -> RootSourcePresentation(
        titleRes = R.string.trae_attachment_skills,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_chat_attachment_skills,
    )
    ContextSource.PLUGINS -> RootSourcePresentation(
        titleRes = R.string.trae_attachment_plugins,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_input_context_plugin,
    )
    ContextSource.LIBRARY -> RootSourcePresentation(
        titleRes = R.string.trae_input_context_library,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_input_context_library,
    )
    // Both Lark rows share one icon and differ only by title.
    ContextSource.LARK_DOCS -> RootSourcePresentation(
        titleRes = R.string.trae_input_context_lark_docs,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_input_context_lark,
    )
    ContextSource.LARK_CONTACTS -> RootSourcePresentation(
        titleRes = R.string.trae_input_context_lark_contacts,
        iconRes = com.bytedance.trae.conversation.R.drawable.ic_input_context_lark,
    )
}
