/*
 * Wraps the view model's conversation deletion as a no-argument function value.
 */
package com.bytedance.trae.conversation

class DeleteConversationReference(private val receiver: ConversationViewModel) : () -> Unit {
  override fun invoke() {
    receiver.deleteConversation()
  }
}
