package com.bytedance.trae.kmp.artifacts.video

/**
 * Only file: URIs and absolute paths count as local; everything else is remote.
 */
private fun String.isLocalMediaSource(): Boolean = startsWith("file:") || startsWith("/")
