/*
 * Keeps skill tags atomic while editing. After each change, any SkillTagSpan whose range is
 * invalid or collapsed is removed together with its text. If the cursor then sits strictly inside
 * a remaining tag, it is pushed to the tag's end. Changes flagged as internal by
 * TranscriptEditText are ignored.
 */
package com.bytedance.trae.conversation.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Skill标签保护监听器
 * 使用方式：在EditText上添加TextChangedListener
 * 
 * 工作原理：
 * 1. afterTextChanged: 检测被删除或修改的Skill标签并删除整个标签
 */
class SkillTagProtectWatcher(private val editText: android.widget.EditText) : TextWatcher {

    /**
     * s.delete re-enters afterTextChanged, and this flag makes that nested call return at once.
     */
    private var isProcessing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // 不需要处理before事件
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 不需要处理onTextChanged事件
    }

    override fun afterTextChanged(s: Editable?) {
        if (isProcessing || s == null) return
        
        // 跳过内部更新引起的文本变化，避免误删Skill标签
        if (editText is com.bytedance.trae.conversation.widget.TranscriptEditText && editText.isInternalUpdateFlag) {
            return
        }
        
        // 检查文本中是否还存在Skill标签
        val skillSpans = s.getSpans(0, s.length, SkillTagSpan::class.java)
        
        if (skillSpans.isEmpty()) return
        
        // 检查是否有span的范围为空或非法
        for (span in skillSpans) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            
            // 如果标签位置非法或范围为空，删除整个标签
            if (start < 0 || end < 0 || end <= start) {
                isProcessing = true
                s.removeSpan(span)
                // 删除整个标签的文本区域
                if (start >= 0 && end >= 0) {
                    // The offsets are clamped to the current length before deleting.
                    val safeStart = start.coerceAtMost(s.length)
                    val safeEnd = end.coerceAtMost(s.length)
                    s.delete(safeStart, safeEnd)
                }
                isProcessing = false
            }
        }
        // 扫描删除后，再检测一次：如果当前选区落在标签范围内，强制移动到标签末尾
        val selStart = editText.selectionStart
        val remainingSpans = s.getSpans(0, s.length, SkillTagSpan::class.java)
        for (span in remainingSpans) {
            val spanStart = s.getSpanStart(span)
            val spanEnd = s.getSpanEnd(span)
            // Only a cursor strictly inside the tag moves. For a tag covering 5..12, 5 and 12 stay
            // put while 8 moves to 12. A selectionStart of -1 never matches.
            if (spanStart + 1 <= selStart && selStart < spanEnd) {
                editText.setSelection(spanEnd)
                // Only the first tag containing the cursor is handled.
                return
            }
        }
    }
}
