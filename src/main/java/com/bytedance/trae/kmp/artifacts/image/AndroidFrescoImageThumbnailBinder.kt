/*
 * Shows an image preview in a SimpleDraweeView by asking the shared artifact repository for a
 * local file on the main dispatcher, then handing that file's URI to a Fresco controller. A
 * generation counter ties each request to its results: load, clear and the controller listener
 * compare against it, so stale results release their own resources and report nothing. The lease
 * of the displayed file is kept in one field until the next load, clear, failure or close releases
 * it. close cancels the scope, so later loads never run.
 */
package com.bytedance.trae.kmp.artifacts.image

import android.graphics.drawable.Animatable
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareResult
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease
import com.bytedance.trae.kmp.artifacts.artifact.PreparedArtifact
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AndroidFrescoImageThumbnailBinder(
    private val view: SimpleDraweeView,
) {
    /**
     * SupervisorJob keeps one failed load from cancelling the scope for the loads after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var job: Job? = null
    private var lease: ArtifactResourceLease? = null

    // Bumped on every load/clear so results of superseded requests are ignored.
    private var generation: Long = 0L

    fun load(
        item: ImagePreviewItem,
        context: ArtifactRequestContext = ArtifactRequestContext(),
        onImageReady: ((Int, Int) -> Unit)? = null,
        onFailed: (String?) -> Unit = {},
    ) {
        // Bumping first makes late results of the old request fail the equality check, e.g. a
        // prepare started at generation 3 that finishes after a new load set 4 releases its lease
        // and returns.
        val currentGeneration = generation + 1
        generation = currentGeneration
        job?.cancel()
        view.controller = null
        releaseLease()
        job = scope.launch {
            try {
                when (val result = AndroidArtifactRepositoryProvider.repository.prepare(
                    imagePreviewPrepareRequest(item, context),
                )) {
                    is ArtifactPrepareResult.Ready -> {
                        // A Ready result of another kind throws here and is reported through the
                        // catch below.
                        val artifact = result.artifact as PreparedArtifact.LocalFile
                        // This lease was never stored in the field, so it is released here or
                        // nothing would release it.
                        if (generation != currentGeneration) {
                            artifact.lease.release()
                            return@launch
                        }
                        lease = artifact.lease
                        bind(
                            localUri = artifact.localUri,
                            currentGeneration = currentGeneration,
                            onImageReady = onImageReady,
                            onFailed = onFailed,
                        )
                    }

                    is ArtifactPrepareResult.Failed -> {
                        if (generation == currentGeneration) onFailed(result.message)
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so a cancelled job ends without calling onFailed.
                throw error
            } catch (error: Throwable) {
                // Only the current request may release, since the field may already hold a newer
                // request's lease.
                if (generation == currentGeneration) {
                    releaseLease()
                    onFailed(error.message)
                }
            }
        }
    }

    fun clear() {
        generation += 1
        job?.cancel()
        job = null
        view.controller = null
        releaseLease()
    }

    fun close() {
        clear()
        scope.cancel()
    }

    private fun bind(
        localUri: String,
        currentGeneration: Long,
        onImageReady: ((Int, Int) -> Unit)?,
        onFailed: (String?) -> Unit,
    ) {
        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                animatable: Animatable?,
            ) {
                // A null imageInfo gives no size, so the callback is skipped.
                if (generation == currentGeneration && imageInfo != null) {
                    onImageReady?.invoke(imageInfo.width, imageInfo.height)
                }
            }

            override fun onFailure(id: String?, throwable: Throwable) {
                if (generation != currentGeneration) return
                // The view stops using the file before its lease is released.
                view.controller = null
                releaseLease()
                onFailed(throwable.message)
            }
        }
        view.controller = Fresco.newDraweeControllerBuilder()
            .setUri(localUri)
            .setAutoPlayAnimations(true)
            .setControllerListener(listener)
            .setOldController(view.controller)
            .build()
    }

    private fun releaseLease() {
        // Safe to call repeatedly: a null lease is skipped and the field is cleared after release.
        lease?.release()
        lease = null
    }
}
