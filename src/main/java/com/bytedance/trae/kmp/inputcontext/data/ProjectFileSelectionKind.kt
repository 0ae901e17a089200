/*
 * A selection has only two kinds, fewer than the four item kinds.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ProjectFileSelectionKind {
    FILE,
    FOLDER,
}
