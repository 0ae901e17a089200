/*
 * Picks the range hit by backward delete, the cursor at its end or separator end; first list match
 * wins.
 */
package com.bytedance.trae.conversation.inputcontext

object InputContextEditorDeletion {
    /** 返回结束位置或分隔符结束位置与光标重合的第一个引用区间。 */
    fun referenceForBackwardDelete(cursor: Int, ranges: List<InputContextReferenceRange>): InputContextReferenceRange? {
        return ranges.firstOrNull { range -> cursor == range.end || cursor == range.separatorEnd }
    }
}
