/*
 * Serializable wire form of one project file entry, where the snake_case JSON keys asset_type,
 * relative_path and has_children map to camelCase properties.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectFileAssetDto(
    @SerialName("asset_type")
    val assetType: ProjectAssetType,
    val name: String,
    val path: String,
    @SerialName("relative_path")
    val relativePath: String,
    @SerialName("has_children")
    val hasChildren: Boolean,
)
