/*
 * Decides whether an attachment can show an image preview and builds the request for it. It
 * supplies the resolver through a composition local and keeps a resolved preview alive for as long
 * as a coroutine runs. A state yields a request only when it looks like an image.
 * retainTraeAttachmentPreview then asks the resolver, reports the preview URI and releases the
 * preview on cancellation. Without a provider, the default resolver wraps the request's reference
 * directly.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

data class TraeAttachmentPreviewState(
    val id: String,
    val fileName: String,
    val mimeType: String?,
    val status: TraeAttachmentStatus,
    val previewReference: String? = null,
    val imageHint: Boolean = false,
    val showFileBadge: Boolean = false,
) {
    /**
     * For example, "photo.PNG" with no MIME type counts as an image because its extension is
     * lowercased to png; a name without a dot gives an empty extension, which matches nothing.
     */
    val isImagePreview: Boolean
        get() = imageHint ||
            mimeType?.startsWith("image/", ignoreCase = true) == true ||
            fileName.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS

    fun previewRequest(): TraeAttachmentPreviewRequest? {
        if (!isImagePreview) return null
        // Blank or whitespace-only references become null, so the default resolver then returns
        // null and nothing is retained.
        return TraeAttachmentPreviewRequest(
            id = id,
            reference = previewReference?.trim()?.takeIf { it.isNotEmpty() },
            fileName = fileName,
            mimeType = mimeType,
        )
    }

    private companion object {
        val IMAGE_EXTENSIONS = setOf(
            "jpg",
            "jpeg",
            "png",
            "gif",
            "webp",
            "heic",
            "heif",
            "bmp",
            "svg",
        )
    }
}

val LocalTraeAttachmentPreviewResolver: ProvidableCompositionLocal<TraeAttachmentPreviewResolver> =
    staticCompositionLocalOf<TraeAttachmentPreviewResolver> { DirectTraeAttachmentPreviewResolver }

@Composable
fun ProvideTraeAttachmentPreviewResolver(
    resolver: TraeAttachmentPreviewResolver,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalTraeAttachmentPreviewResolver provides resolver,
        content = content,
    )
}

// Holds the resolved preview until the calling coroutine is cancelled, then releases it.
internal suspend fun retainTraeAttachmentPreview(
    request: TraeAttachmentPreviewRequest,
    resolver: TraeAttachmentPreviewResolver,
    onReady: (String) -> Unit,
) {
    // A null result returns at once, so there is nothing to release.
    val preview = resolver.resolve(request) ?: return
    try {
        // Skips onReady if cancellation arrived during resolve, while the finally block still
        // releases the preview.
        currentCoroutineContext().ensureActive()
        onReady(preview.uri)
        awaitCancellation()
    } finally {
        preview.release()
    }
}

private val DirectTraeAttachmentPreviewResolver: TraeAttachmentPreviewResolver =
    object : TraeAttachmentPreviewResolver {
        override suspend fun resolve(request: TraeAttachmentPreviewRequest): TraeAttachmentResolvedPreview? =
            request.reference?.let(::DirectTraeAttachmentResolvedPreview)
    }
