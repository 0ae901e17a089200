/*
 * Lists project asset kinds with their lowercase serialized names; "folder" and "directory" decode
 * to separate constants, so a check for one misses the other.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProjectAssetType {
    @SerialName("file") FILE,
    @SerialName("folder") FOLDER,
    @SerialName("directory") DIRECTORY,
    @SerialName("symlink") SYMLINK,
    @SerialName("submodule") SUBMODULE
}
