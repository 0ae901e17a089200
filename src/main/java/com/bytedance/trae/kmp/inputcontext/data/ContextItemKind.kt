/*
 * Closed set of eight entry kinds a ContextItem can carry.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ContextItemKind {
    FILE,
    FOLDER,
    SYMLINK,
    SUBMODULE,
    ARTIFACT,
    DOCUMENT,
    CONTACT,
    GROUP,
}
