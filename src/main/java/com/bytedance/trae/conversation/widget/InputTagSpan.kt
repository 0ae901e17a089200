package com.bytedance.trae.conversation.widget

/** Marks the spans the input draws as tags in place of their text (the picks' chips). */
interface InputTagSpan
