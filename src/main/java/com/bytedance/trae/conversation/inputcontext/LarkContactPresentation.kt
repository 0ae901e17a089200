/*
 * Helpers for contact rows that filter avatar URLs and pick a group or person fallback icon,
 * either from a content type string or from an item kind.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.annotation.DrawableRes
import com.bytedance.trae.conversation.R

internal fun larkContactAvatarUrl(value: String?): String? =
    value?.takeIf(String::isNotBlank)?.takeIf { url ->
        url.startsWith("http://", ignoreCase = true) ||
            url.startsWith("https://", ignoreCase = true)
    }

@DrawableRes
internal fun larkContactFallbackIconRes(contentType: String?): Int =
    if (contentType.equals(LARK_CONTACT_GROUP_CONTENT_TYPE, ignoreCase = true)) {
        R.drawable.ic_input_context_contact_group_fallback
    } else {
        R.drawable.ic_input_context_contact_person_fallback
    }

@DrawableRes
internal fun larkContactFallbackIconRes(kind: ContextItemKind): Int =
    if (kind == ContextItemKind.GROUP) {
        R.drawable.ic_input_context_contact_group_fallback
    } else {
        R.drawable.ic_input_context_contact_person_fallback
    }

private const val LARK_CONTACT_GROUP_CONTENT_TYPE = "group"
