/*
 * Adapts FormFragment to the attachment coordinator's update callback, forwarding each
 * AttachmentDraft it receives to onAttachmentUpdate.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.conversation.attachment.AttachmentDraft
import com.bytedance.trae.kmp.home.automation.CmpAutomationTemplateSheet.FormFragment

internal class AttachmentUpdateRef(private val fragment: FormFragment) : (AttachmentDraft) -> Unit {
    override fun invoke(attachment: AttachmentDraft) {
       fragment.onAttachmentUpdate(attachment)
    }
}
