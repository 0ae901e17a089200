/*
 * The four kinds of entry a project file item can hold.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ProjectFileKind {
    FILE,
    DIRECTORY,
    SYMLINK,
    SUBMODULE,
}
