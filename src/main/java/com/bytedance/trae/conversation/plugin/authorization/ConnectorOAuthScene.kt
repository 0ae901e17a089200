/*
 * Names which picker opened an authorize page; the manager logs it.
 */
package com.bytedance.trae.conversation.plugin.authorization

/** Where a connector authorization was started when the caller already holds the authorize URL. */
enum class ConnectorOAuthScene {
    INPUT_CONTEXT_LARK_DOCS,
    INPUT_CONTEXT_LARK_CONTACTS,
}
