/*
 * A serializable file asset whose relativePath reads and writes the relative_path field and
 * converts to ProjectFileAssetDto.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocalProjectFileAssetDto(
    val kind: ProjectAssetType,
    val name: String,
    val path: String,
    @SerialName("relative_path") val relativePath: String,
) {
    /**
     * Copies the four fields in order and passes, as the last argument, whether kind is FOLDER or
     * DIRECTORY.
     */
    fun normalized(): ProjectFileAssetDto =
        ProjectFileAssetDto(
            kind,
            name,
            path,
            relativePath,
            kind == ProjectAssetType.FOLDER || kind == ProjectAssetType.DIRECTORY,
        )
}
