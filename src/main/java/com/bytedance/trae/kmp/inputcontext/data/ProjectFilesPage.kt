/*
 * Holds one page of project file items and an optional cursor for continuing the listing.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ProjectFilesPage(
    val items: List<ProjectFileItem>,
    val nextCursor: String? = null,
)
