/*
 * Public request type holding an ordered list of InputSegment values, with no serialization
 * annotation, unlike the DTOs.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ComposeInputQueryRequest(
    val segments: List<InputSegment>,
)
