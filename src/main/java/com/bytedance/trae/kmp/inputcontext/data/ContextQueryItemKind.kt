/*
 * Lists the six kinds of item a context query can carry.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ContextQueryItemKind {
    TEXT,
    IMAGE,
    ATTACHMENT,
    FILE,
    FOLDER,
    EXTERNAL
}
