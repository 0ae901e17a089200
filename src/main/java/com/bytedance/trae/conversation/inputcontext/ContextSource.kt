/*
 * Enumerates the six context sources that page and thumbnail requests name.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ContextSource {
  PROJECT_FILES,
  SKILLS,
  PLUGINS,
  LIBRARY,
  LARK_DOCS,
  LARK_CONTACTS,
}
