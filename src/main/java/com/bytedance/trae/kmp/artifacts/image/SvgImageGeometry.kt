/*
 * Works out the pixel size at which to rasterize an SVG so it fits inside the given bounds.
 * svgRenderSize gets the document's own width and height from svgIntrinsicSize, which reads the
 * viewBox or else the plain width/height attributes, and scales that size evenly to fit. If no
 * size can be read, the bounds are returned unchanged.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import kotlin.math.min
import kotlin.math.roundToInt

internal fun svgRenderSize(
    svg: String,
    bounds: ArtifactImageDecodeSize,
): ArtifactImageDecodeSize {
    val intrinsicSize = svgIntrinsicSize(svg) ?: return bounds
    // The smaller ratio keeps the whole image inside the bounds. For example, a 100x50 image in
    // 300x300 bounds gives min(3.0, 6.0) = 3.0, so it renders at 300x150.
    val scale = min(
        bounds.widthPx / intrinsicSize.first,
        bounds.heightPx / intrinsicSize.second,
    )
    // coerceAtLeast(1) stops a very thin image from rounding down to zero pixels.
    return ArtifactImageDecodeSize(
        widthPx = (intrinsicSize.first * scale).roundToInt().coerceAtLeast(1),
        heightPx = (intrinsicSize.second * scale).roundToInt().coerceAtLeast(1),
    )
}

internal fun svgIntrinsicSize(svg: String): Pair<Double, Double>? {
    // Only the third and fourth viewBox numbers (width and height) are captured. The two numbers
    // before them are matched but ignored.
    val viewBoxMatch = Regex(
        pattern = """viewBox\s*=\s*["']\s*[-+0-9.eE]+[ ,]+[-+0-9.eE]+[ ,]+([-+0-9.eE]+)[ ,]+([-+0-9.eE]+)""",
        option = RegexOption.IGNORE_CASE,
    ).find(svg)
    val viewBoxWidth = viewBoxMatch?.groupValues?.getOrNull(1)?.toDoubleOrNull()
    val viewBoxHeight = viewBoxMatch?.groupValues?.getOrNull(2)?.toDoubleOrNull()
    // A missing, unparsable, zero or negative viewBox size falls back to the width and height
    // attributes.
    if (viewBoxWidth != null && viewBoxWidth > 0.0 && viewBoxHeight != null && viewBoxHeight > 0.0) {
        return viewBoxWidth to viewBoxHeight
    }

    val width = svg.svgLength("width")
    val height = svg.svgLength("height")
    return if (width != null && height != null) width to height else null
}

/**
 * Accepts a bare number or one ending in px. Other units fail the closing-quote match and give
 * null, and so do zero and negative values.
 */
private fun String.svgLength(attribute: String): Double? =
    Regex(
        pattern = """\b$attribute\s*=\s*["']\s*([-+0-9.eE]+)\s*(?:px)?\s*["']""",
        option = RegexOption.IGNORE_CASE,
    ).find(this)?.groupValues?.getOrNull(1)?.toDoubleOrNull()?.takeIf { it > 0.0 }
