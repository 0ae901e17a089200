/*
 * One picked file or folder, with its id, display title, path and relative path.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ProjectFileSelection(
    val kind: ProjectFileSelectionKind,
    val id: String,
    val title: String,
    val path: String,
    val relativePath: String,
) {
    /**
     * Every string field must be non-blank, so a selection built from empty or whitespace-only
     * input throws IllegalArgumentException when it is constructed.
     */
    init {
        require(id.isNotBlank()) { "project file selection id must not be blank" }
        require(title.isNotBlank()) { "project file selection title must not be blank" }
        require(path.isNotBlank()) { "project file selection path must not be blank" }
        require(relativePath.isNotBlank()) { "project file selection relative path must not be blank" }
    }
}
