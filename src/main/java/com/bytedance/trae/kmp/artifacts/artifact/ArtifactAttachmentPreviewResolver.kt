/*
 * Turns an attachment preview request into a local file URI by preparing the artifact behind it.
 * It returns null when there is no reference, when preparation fails, or when no local copy
 * results. The returned preview carries the prepared file's lease so the caller can release it
 * once the preview is no longer shown.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import com.bytedance.trae.kmp.ui.components.TraeAttachmentPreviewRequest
import com.bytedance.trae.kmp.ui.components.TraeAttachmentPreviewResolver
import com.bytedance.trae.kmp.ui.components.TraeAttachmentResolvedPreview
import java.util.concurrent.CancellationException

class ArtifactAttachmentPreviewResolver(
    private val artifactPreparer: ArtifactPreparer,
    private val localPreviewReference: (attachmentId: String) -> String? = { null }
) : TraeAttachmentPreviewResolver {
    override suspend fun resolve(request: TraeAttachmentPreviewRequest): TraeAttachmentResolvedPreview? {
        // A non-blank local reference for the attachment id wins over the request's own reference.
        // If both are null or blank, there is nothing to prepare.
        val reference = localPreviewReference(request.id)?.takeUnless { it.isBlank() }
            ?: request.reference?.takeUnless { it.isBlank() }
            ?: return null

        // Cancellation is propagated; any other failure just yields no preview.
        val prepareResult = try {
            artifactPreparer.prepare(
                request = ArtifactPrepareRequest(
                    reference = reference.toArtifactReference(),
                    context = ArtifactRequestContext(),
                    displayName = request.fileName,
                    mimeType = request.mimeType
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return null
        }

        // Only a Ready result holding a LocalFile yields a preview; any other result gives null.
        val localFile = (prepareResult as? ArtifactPrepareResult.Ready)?.artifact as? PreparedArtifact.LocalFile
            ?: return null

        return ArtifactAttachmentResolvedPreview(
            uri = localFile.localUri,
            lease = localFile.lease
        )
    }
}
