/*
 * Serialized by constant name, so renaming File or HtmlBundle changes the stored values.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/** A single file, or a zipped HTML bundle that is unpacked before it is shown. */
@Serializable
enum class ArtifactResourceType {
    File,
    HtmlBundle,
}
