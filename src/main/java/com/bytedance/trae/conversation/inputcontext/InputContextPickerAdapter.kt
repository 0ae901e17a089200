package com.bytedance.trae.conversation.inputcontext

/**
 * Null or blank gives NONE for every source; Lark contacts get DIRECT_URL only when
 * larkContactAvatarUrl returns non-null, never LOADER.
 */
fun thumbnailPresentationFor(source: ContextSource, thumbnail: String?): ThumbnailPresentation = when {
    thumbnail.isNullOrBlank() -> ThumbnailPresentation.NONE
    source == ContextSource.LIBRARY -> ThumbnailPresentation.DIRECT_URL
    source == ContextSource.LARK_CONTACTS -> larkContactAvatarUrl(thumbnail)
        ?.let { ThumbnailPresentation.DIRECT_URL }
        ?: ThumbnailPresentation.NONE
    else -> ThumbnailPresentation.LOADER
}
