/*
 * Holds the zoom, pan and page-swipe state of one image preview as an immutable value, where each
 * gesture event returns a new copy that the caller must keep. A drag is expected to run
 * onDragStart, then repeated onDragBy or onDragByForPager calls, then onDragEnd, while
 * onPageChanged resets everything to defaults. Page swiping is armed only at drag start, when the
 * image is unzoomed or already sits at a horizontal edge, so panning into an edge mid-drag does
 * not turn the page. Horizontal overscroll builds up in edgeDragX until it passes a threshold.
 * onDragBy emits at most one page direction per drag, whereas the pager variant leaves that
 * decision to pageDirectionFor.
 */
package com.bytedance.trae.kmp.artifacts.image

import kotlin.math.abs
import kotlin.math.max

/**
 * Offsets measure the shift of the image centre from the viewport centre and stay within plus or
 * minus maxOffset, which is half of how far the scaled image overflows the viewport, or 0 if it
 * fits.
 */
data class ImagePreviewGestureState(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
    val maxOffsetX: Float = 0f,
    val maxOffsetY: Float = 0f,
    val edgeDragX: Float = 0f,
    private val pageSwipeArmed: Boolean = true,
    private val pageDirectionEmitted: Boolean = false,
) {
    /**
     * Acts as a toggle: when zoomed it returns a full reset, otherwise it zooms to 2x around the
     * centre; with fitted width 400 and viewport 500, maxOffsetX is (800 - 500) / 2 = 150.
     */
    fun onDoubleTap(
        viewportWidth: Float,
        viewportHeight: Float,
        fittedImageWidth: Float,
        fittedImageHeight: Float,
    ): ImagePreviewGestureState {
        if (scale > 1f) return onPageChanged()
        return copy(
            scale = IMAGE_PREVIEW_DOUBLE_TAP_SCALE,
            maxOffsetX = max(
                0f,
                (fittedImageWidth * IMAGE_PREVIEW_DOUBLE_TAP_SCALE - viewportWidth) / 2f,
            ),
            maxOffsetY = max(
                0f,
                (fittedImageHeight * IMAGE_PREVIEW_DOUBLE_TAP_SCALE - viewportHeight) / 2f,
            ),
            edgeDragX = 0f,
            pageSwipeArmed = false,
            pageDirectionEmitted = false,
        )
    }

    fun onTransform(
        centroidX: Float,
        centroidY: Float,
        panX: Float,
        panY: Float,
        zoomChange: Float,
        viewportWidth: Float,
        viewportHeight: Float,
        fittedImageWidth: Float,
        fittedImageHeight: Float,
    ): ImagePreviewGestureState {
        // The scale is clamped to the range 1 to 5, and pinching back to 1 discards every offset
        // by resetting the state.
        val nextScale = (scale * zoomChange).coerceIn(1f, IMAGE_PREVIEW_MAX_SCALE)
        if (nextScale <= 1f) return onPageChanged()

        val scaleChange = nextScale / scale
        val nextMaxOffsetX = max(
            0f,
            (fittedImageWidth * nextScale - viewportWidth) / 2f,
        )
        val nextMaxOffsetY = max(
            0f,
            (fittedImageHeight * nextScale - viewportHeight) / 2f,
        )
        // The new offset is offset*k + c*(1-k), with k as the scale ratio and c as the centroid
        // measured from the centre, which keeps the point under the fingers fixed; for offset 0, c
        // = 100 and 1x to 2x, it gives -100 before clamping.
        val zoomOffsetX = centroidX - viewportWidth / 2f
        val zoomOffsetY = centroidY - viewportHeight / 2f

        return copy(
            scale = nextScale,
            offsetX = (offsetX * scaleChange + zoomOffsetX * (1f - scaleChange) + panX)
                .coerceIn(-nextMaxOffsetX, nextMaxOffsetX),
            offsetY = (offsetY * scaleChange + zoomOffsetY * (1f - scaleChange) + panY)
                .coerceIn(-nextMaxOffsetY, nextMaxOffsetY),
            maxOffsetX = nextMaxOffsetX,
            maxOffsetY = nextMaxOffsetY,
            edgeDragX = 0f,
            pageSwipeArmed = false,
            pageDirectionEmitted = false,
        )
    }

    fun onDragStart(): ImagePreviewGestureState {
        // Counts as an edge when zoomed and either there is no horizontal room at all or the
        // offset is within EDGE_EPSILON of a side.
        val pixelEdge = scale > 1f &&
            (maxOffsetX <= EDGE_EPSILON || abs(offsetX) >= maxOffsetX - EDGE_EPSILON)
        return copy(
            edgeDragX = 0f,
            pageSwipeArmed = scale <= 1f || pixelEdge,
            pageDirectionEmitted = false,
        )
    }

    fun onDragBy(
        deltaX: Float,
        deltaY: Float,
        pageSwipeThreshold: Float = IMAGE_PREVIEW_SWIPE_THRESHOLD,
    ): ImagePreviewDragResult {
        // A mostly vertical delta only pans vertically and clears any edge build-up; at scale 1,
        // maxOffsetY is 0, so offsetY stays 0.
        if (abs(deltaY) > abs(deltaX)) {
            return ImagePreviewDragResult(
                state = copy(
                    offsetY = (offsetY + deltaY).coerceIn(-maxOffsetY, maxOffsetY),
                    edgeDragX = 0f,
                ),
            )
        }

        if (scale <= 1f) return pageDrag(deltaX, pageSwipeThreshold)

        val dragX = offsetX + deltaX
        val nextOffsetX = dragX.coerceIn(-maxOffsetX, maxOffsetX)
        // A drag that was not armed at its start only pans, clamped to the bounds.
        if (!pageSwipeArmed) {
            return ImagePreviewDragResult(copy(offsetX = nextOffsetX, edgeDragX = 0f))
        }

        // The edges are tested against the offset before this delta, and only an outward drag at
        // an edge feeds the page swipe.
        val atLeftEdge = offsetX <= -maxOffsetX + EDGE_EPSILON
        val atRightEdge = offsetX >= maxOffsetX - EDGE_EPSILON
        val shouldPageDrag =
            atLeftEdge && deltaX < 0f ||
                atRightEdge && deltaX > 0f

        return if (shouldPageDrag) {
            pageDrag(deltaX, pageSwipeThreshold)
        } else {
            ImagePreviewDragResult(copy(offsetX = nextOffsetX, edgeDragX = 0f))
        }
    }

    /**
     * Same routing as onDragBy, but it never emits a direction and never checks
     * pageDirectionEmitted; edgeDragX just keeps building for pageDirectionFor to read.
     */
    fun onDragByForPager(
        deltaX: Float,
        deltaY: Float,
    ): ImagePreviewGestureState {
        if (abs(deltaY) > abs(deltaX)) {
            return copy(
                offsetY = (offsetY + deltaY).coerceIn(-maxOffsetY, maxOffsetY),
                edgeDragX = 0f,
            )
        }
        if (scale <= 1f) {
            return copy(edgeDragX = edgeDragX + deltaX)
        }

        val nextOffsetX = (offsetX + deltaX).coerceIn(-maxOffsetX, maxOffsetX)
        if (!pageSwipeArmed) {
            return copy(
                offsetX = nextOffsetX,
                edgeDragX = 0f,
            )
        }

        val atLeftEdge = offsetX <= -maxOffsetX + EDGE_EPSILON
        val atRightEdge = offsetX >= maxOffsetX - EDGE_EPSILON
        val shouldPageDrag =
            atLeftEdge && deltaX < 0f ||
                atRightEdge && deltaX > 0f

        return if (shouldPageDrag) {
            copy(edgeDragX = edgeDragX + deltaX)
        } else {
            copy(
                offsetX = nextOffsetX,
                edgeDragX = 0f,
            )
        }
    }

    /**
     * A leftward (negative) build-up means Next and a rightward one means Previous; with a
     * threshold of 80, -90 gives Next and 50 gives null.
     */
    fun pageDirectionFor(
        pageSwipeThreshold: Float,
    ): ImagePreviewPageDirection? = when {
        edgeDragX <= -pageSwipeThreshold -> ImagePreviewPageDirection.Next
        edgeDragX >= pageSwipeThreshold -> ImagePreviewPageDirection.Previous
        else -> null
    }

    /**
     * Keeps the scale and offsets but disarms page swiping until the next onDragStart.
     */
    fun onDragEnd(): ImagePreviewGestureState = copy(
        edgeDragX = 0f,
        pageSwipeArmed = false,
        pageDirectionEmitted = false,
    )

    fun onPageChanged(): ImagePreviewGestureState = ImagePreviewGestureState()

    /**
     * With threshold 80, an edgeDragX of -60 plus a delta of -30 reaches -90 and emits Next, then
     * resets the build-up and ignores the rest of the drag.
     */
    private fun pageDrag(
        deltaX: Float,
        pageSwipeThreshold: Float,
    ): ImagePreviewDragResult {
        if (pageDirectionEmitted) return ImagePreviewDragResult(this)

        val nextEdgeDragX = edgeDragX + deltaX
        val direction = when {
            nextEdgeDragX <= -pageSwipeThreshold -> ImagePreviewPageDirection.Next
            nextEdgeDragX >= pageSwipeThreshold -> ImagePreviewPageDirection.Previous
            else -> null
        }
        return ImagePreviewDragResult(
            state = copy(
                edgeDragX = if (direction != null) 0f else nextEdgeDragX,
                pageDirectionEmitted = direction != null,
            ),
            pageDirection = direction,
        )
    }

    private companion object {
        /**
         * Half-unit tolerance so that float rounding at a clamped offset still counts as reaching
         * the edge.
         */
        const val EDGE_EPSILON = 0.5f
    }
}

const val IMAGE_PREVIEW_DOUBLE_TAP_SCALE = 2f

const val IMAGE_PREVIEW_MAX_SCALE = 5f

/**
 * Default swipe distance, in the same units as the drag deltas.
 */
const val IMAGE_PREVIEW_SWIPE_THRESHOLD = 80f
