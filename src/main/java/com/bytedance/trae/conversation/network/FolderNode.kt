/*
 * Gson-mapped recursive folder tree, where children may be null regardless of has_children, which
 * reads false when absent.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class FolderNode(
    @SerializedName("name") val name: String,
    @SerializedName("path") val path: String,
    @SerializedName("children") val children: List<FolderNode>? = null,
    @SerializedName("has_children") val hasChildren: Boolean = false,
)
