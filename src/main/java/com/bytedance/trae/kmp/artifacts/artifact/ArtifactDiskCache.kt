package com.bytedance.trae.kmp.artifacts.artifact

/**
 * 100 * 1024 * 1024 = 104,857,600 bytes, and the product fits in Int before widening to Long.
 */
const val ARTIFACT_CACHE_MAX_BYTES: Long = 100 * 1024 * 1024
const val ARTIFACT_CACHE_METADATA_SUFFIX = ".metadata"
