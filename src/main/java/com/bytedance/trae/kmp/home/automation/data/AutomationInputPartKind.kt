/*
 * Lists the kinds of input part. Each kind decides which fields AutomationInputPart fills.
 */
package com.bytedance.trae.kmp.home.automation.data

enum class AutomationInputPartKind {
    Skill,
    Plugin,
    LarkDoc,
    LarkContact,
    Image,
    Attachment,
}
