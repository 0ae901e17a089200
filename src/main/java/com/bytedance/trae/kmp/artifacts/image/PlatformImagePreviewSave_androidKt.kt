/*
 * Saves an image preview through KmpMediaLibrary, passing non-SVG files straight through and
 * rasterizing SVGs first. An SVG is rendered on the default dispatcher into a temporary PNG sized
 * to the device's longer screen edge. That PNG is then saved with a PNG MIME type and deleted
 * afterwards. Rendering failures become an unsuccessful result carrying the error message, while
 * cancellation is rethrown.
 */
package com.bytedance.trae.kmp.artifacts.image

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageFormat
import com.bytedance.trae.kmp.host.KmpMediaLibrary
import com.bytedance.trae.kmp.host.KmpMediaLibrarySaveResult
import com.caverock.androidsvg.SVG
import java.io.File
import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun saveImagePreviewToMediaLibrary(
    request: ImagePreviewSaveRequest,
): KmpMediaLibrarySaveResult {
    // Any format other than Svg goes through unchanged, with the request's own URI and MIME type.
    if (request.imageFormat != ArtifactImageFormat.Svg) {
        return KmpMediaLibrary.saveLocalFile(
            localUri = request.localUri,
            displayName = request.displayName,
            mimeType = request.mimeType,
        )
    }

    // SVGs are rasterized to a temporary PNG before being handed to the media library.
    val renderedFile = runCatching {
        // Parsing and drawing the SVG is CPU work, so it runs off the caller's dispatcher.
        withContext(Dispatchers.Default) {
            renderSvgPng(request.localUri)
        }
    }.getOrElse { throwable ->
        if (throwable is CancellationException) throw throwable
        return KmpMediaLibrarySaveResult(
            isSuccess = false,
            errorMessage = throwable.message,
        )
    }

    return try {
        KmpMediaLibrary.saveLocalFile(
            localUri = renderedFile.toURI().toString(),
            displayName = request.displayName,
            mimeType = "image/png",
        )
    } finally {
        // NonCancellable lets the temp file be removed even when the save was cancelled; the
        // result of delete is ignored.
        withContext(NonCancellable + Dispatchers.IO) {
            renderedFile.delete()
        }
    }
}

private fun renderSvgPng(localUri: String): File {
    val sourceFile = File(URI(localUri))
    val svg = sourceFile.inputStream().use(SVG::getFromInputStream)
    val viewBox = svg.documentViewBox
    // A non-positive declared size falls back to the viewBox size, then to 1.
    val documentWidth = svg.documentWidth.takeIf { it > 0f } ?: viewBox?.width() ?: 1f
    val documentHeight = svg.documentHeight.takeIf { it > 0f } ?: viewBox?.height() ?: 1f
    val targetLongEdge = Resources.getSystem().displayMetrics
        .let { metrics -> maxOf(metrics.widthPixels, metrics.heightPixels) }
        .coerceIn(1, 4_096)
    // Example: a 1080x2400 screen gives a long edge of 2400, so a 100x50 SVG gets scale 24 and a
    // 2400x1200 bitmap.
    val scale = targetLongEdge.toFloat() / maxOf(documentWidth, documentHeight)
    val targetWidth = (documentWidth * scale).roundToInt().coerceIn(1, 4_096)
    val targetHeight = (documentHeight * scale).roundToInt().coerceIn(1, 4_096)
    val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
    try {
        // A declared size with no viewBox becomes the viewBox, so the drawing scales with the bitmap.
        if (viewBox == null && svg.documentWidth > 0f) svg.setDocumentViewBox(0f, 0f, documentWidth, documentHeight)
        // Overwriting the declared size makes the renderer fill the whole bitmap.
        svg.documentWidth = targetWidth.toFloat()
        svg.documentHeight = targetHeight.toFloat()
        svg.renderToCanvas(Canvas(bitmap))
        // If PNG compression fails, check throws, and the caller reports an unsuccessful result.
        val outputFile = File.createTempFile("trae-svg-export-", ".png")
        outputFile.outputStream().use { output ->
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
        }
        return outputFile
    } finally {
        // The bitmap is recycled whether rendering succeeds or throws, because its pixels are
        // already in the file by then.
        bitmap.recycle()
    }
}
