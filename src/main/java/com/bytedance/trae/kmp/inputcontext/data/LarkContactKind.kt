/*
 * Tells whether a contact entry stands for a single person or a group.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class LarkContactKind {
    PERSON,
    GROUP,
}
