/*
 * In-memory project file entry whose constructor throws IllegalArgumentException when id, name,
 * path or relativePath is blank.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ProjectFileItem(
    val id: String,
    val kind: ProjectFileKind,
    val name: String,
    val path: String,
    val relativePath: String,
    val hasChildren: Boolean,
) {
    /**
     * Whitespace-only strings count as blank and are rejected too; kind and hasChildren are not
     * checked.
     */
    init {
        require(id.isNotBlank()) { "project file id must not be blank" }
        require(name.isNotBlank()) { "project file name must not be blank" }
        require(path.isNotBlank()) { "project file path must not be blank" }
        require(relativePath.isNotBlank()) { "project file relative path must not be blank" }
    }
}
