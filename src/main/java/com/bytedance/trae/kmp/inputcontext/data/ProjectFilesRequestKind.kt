/*
 * Lists six kinds of project file request across local, session and repository sources.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class ProjectFilesRequestKind {
    LOCAL_CHILDREN,
    LOCAL_SEARCH,
    SESSION_TREE,
    SESSION_SEARCH,
    REPOSITORY_TREE,
    REPOSITORY_SEARCH,
}
