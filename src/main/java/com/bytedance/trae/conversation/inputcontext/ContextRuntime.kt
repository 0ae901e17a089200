/*
 * Lists the three runtimes a context request can target, alongside its source.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ContextRuntime {
  WORK,
  CODE,
  TOB,
}
