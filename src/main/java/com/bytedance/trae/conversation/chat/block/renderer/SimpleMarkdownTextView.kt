package com.bytedance.trae.conversation.chat.block.renderer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The text view that shows a message's markdown; MarkdownHelper renders into it. */
class SimpleMarkdownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextView(context, attrs, defStyleAttr)
