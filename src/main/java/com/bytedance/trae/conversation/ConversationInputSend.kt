/*
 * Sends the input fragment's current payload with the given text. The send is tagged as a showcase
 * send only when the attribution gate returns a value for it.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType

internal fun ConversationActivity.sendInputText(text: String) {
    val payload = inputFragment.inputPayload
    // Only a new code conversation on the local device counts as a showcase send.
    val showcaseAttribution = showcaseSendAttributionGate.consumeForSend(
        isNewConversation &&
            inputFragment.currentMode == ChatMode.CODE &&
            viewModel.selectedDevice.value?.type == CliType.LOCAL
    )
    // The action source is "showcase_connect_desktop" only when the gate returned an attribution.
    // Otherwise, including when the gate declines, it is "send_text".
    sendQuery(
        query = payload.query,
        text = text,
        plugins = payload.plugins,
        attachments = payload.attachments,
        actionFrom = if (showcaseAttribution != null) {
            "showcase_connect_desktop"
        } else {
            "send_text"
        },
        showcaseAttribution = showcaseAttribution
    )
}
