/*
 * Classifies a document reference into one of four type strings, using its content type first and
 * falling back to its URL path segments. The resulting type then picks an icon and a text color.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.bytedance.trae.conversation.R

import java.util.Locale

/**
 * Only the content-type check uses this set, so the URL aliases "base" and "sheets" are not
 * accepted as content types and fall through to the URL.
 */
private val LARK_DOCUMENT_TYPES = setOf(
    LARK_DOCUMENT_TYPE_DOCX,
    LARK_DOCUMENT_TYPE_BITABLE,
    LARK_DOCUMENT_TYPE_SHEET,
    LARK_DOCUMENT_TYPE_WIKI,
)

internal fun larkDocumentType(contentType: String?, url: String?): String? {
    // Trimming and lowercasing with Locale.ROOT lets " DOCX " match "docx".
    val normalizedContentType = contentType?.trim()?.lowercase(Locale.ROOT)
    if (normalizedContentType in LARK_DOCUMENT_TYPES) {
        return normalizedContentType
    }
    // Query and fragment are cut off first, so text after ? or # never counts as a path segment.
    val path = url.orEmpty()
        .substringBefore('?')
        .substringBefore('#')
        .lowercase(Locale.ROOT)
    val segments = path.split('/')
    return when {
        // The first matching path segment type wins, in this order.
        segments.any { it == LARK_DOCUMENT_TYPE_DOCX } -> LARK_DOCUMENT_TYPE_DOCX
        // A URL with both "sheets" and "docx" segments returns docx, because the checks run in
        // type order whatever the segment position.
        segments.any { it == LARK_DOCUMENT_TYPE_BITABLE || it == "base" } -> LARK_DOCUMENT_TYPE_BITABLE
        segments.any { it == LARK_DOCUMENT_TYPE_SHEET || it == "sheets" } -> LARK_DOCUMENT_TYPE_SHEET
        segments.any { it == LARK_DOCUMENT_TYPE_WIKI } -> LARK_DOCUMENT_TYPE_WIKI
        else -> null
    }
}

@DrawableRes
internal fun larkDocumentIconRes(contentType: String?, url: String?): Int =
    when (larkDocumentType(contentType, url)) {
        LARK_DOCUMENT_TYPE_BITABLE -> R.drawable.ic_input_context_lark_bitable
        LARK_DOCUMENT_TYPE_SHEET -> R.drawable.ic_input_context_lark_sheet
        LARK_DOCUMENT_TYPE_DOCX,
        LARK_DOCUMENT_TYPE_WIKI -> R.drawable.ic_input_context_lark_doc
        else -> R.drawable.ic_input_context_lark
    }

@ColorRes
internal fun larkDocumentTextColorRes(contentType: String?, url: String?): Int =
    when (larkDocumentType(contentType, url)) {
        LARK_DOCUMENT_TYPE_SHEET -> R.color.trae_input_context_lark_sheet_text
        LARK_DOCUMENT_TYPE_BITABLE -> com.bytedance.trae.common_ui.R.color.trae_accent_accent_violet
        else -> com.bytedance.trae.common_ui.R.color.trae_status_primary_default
    }

private const val LARK_DOCUMENT_TYPE_DOCX = "docx"
private const val LARK_DOCUMENT_TYPE_BITABLE = "bitable"
private const val LARK_DOCUMENT_TYPE_SHEET = "sheet"
private const val LARK_DOCUMENT_TYPE_WIKI = "wiki"
