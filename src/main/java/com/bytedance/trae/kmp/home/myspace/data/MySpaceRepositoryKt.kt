/*
 * Holds a private fallback title for untitled documents.
 */
@file:JvmName("MySpaceRepositoryKt")

package com.bytedance.trae.kmp.home.myspace.data

private const val UNTITLED_DOCUMENT_TITLE_FALLBACK = "Untitled Document"
