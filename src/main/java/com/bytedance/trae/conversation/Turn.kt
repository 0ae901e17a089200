/*
 * Pairs an optional user message with an optional assistant message.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.model.ParsedChatMessage

data class Turn(val user: ParsedChatMessage?, val assistant: ParsedChatMessage?)
