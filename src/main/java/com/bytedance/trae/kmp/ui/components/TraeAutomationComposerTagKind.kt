/*
 * Lists the five kinds a composer tag can take in its kind field.
 */
package com.bytedance.trae.kmp.ui.components

enum class TraeAutomationComposerTagKind {
    Skill,
    Plugin,
    Document,
    LarkContactPerson,
    LarkContactGroup,
}
