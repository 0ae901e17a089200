/*
 * Lists the categories a context entry can belong to.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ContextItemKind {
    FILE,
    FOLDER,
    SYMLINK,
    SUBMODULE,
    SKILL,
    PLUGIN,
    ARTIFACT,
    DOCUMENT,
    CONTACT,
    GROUP,
}
