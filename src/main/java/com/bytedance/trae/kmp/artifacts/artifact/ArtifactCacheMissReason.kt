/*
 * Cache miss reasons, each carrying a lowercase string value.
 */
package com.bytedance.trae.kmp.artifacts.artifact

enum class ArtifactCacheMissReason(val value: String) {
    NotFound("not_found"),
    ValidatorMismatch("validator_mismatch"),
}
