/*
 * Outcomes of an artifact cache access, each carrying a string value.
 */
package com.bytedance.trae.kmp.artifacts.artifact

enum class ArtifactCacheResult(val value: String) {
    Hit("hit"),
    Miss("miss"),
    OversizedBypass("oversized_bypass"),
    NotApplicable("not_applicable"),
}
