/*
 * A root menu row is either a context source that opens a picker or a direct attachment action.
 */
package com.bytedance.trae.conversation.inputcontext

internal sealed interface InputContextRootRow {
    data class Source(val source: ContextSource) : InputContextRootRow
    data class Direct(val action: InputContextDirectAction) : InputContextRootRow
}
