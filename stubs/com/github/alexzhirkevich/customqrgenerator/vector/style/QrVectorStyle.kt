// Stand-in for custom-qr-generator (io.github.alexzhirkevich, not served here): colours and shapes of a vector QR code.
package com.github.alexzhirkevich.customqrgenerator.vector.style

import android.graphics.drawable.Drawable

interface QrVectorColor {
    val color: Int

    class Solid(override val color: Int) : QrVectorColor
}

class QrVectorColors(
    val dark: QrVectorColor = QrVectorColor.Solid(0xFF000000.toInt()),
    val light: QrVectorColor = QrVectorColor.Solid(0),
    val ball: QrVectorColor = dark,
    val frame: QrVectorColor = dark,
)

/** A dark module: size is the part of its cell it covers (0..1). */
interface QrVectorPixelShape {
    val size: Float

    class Circle(override val size: Float = 1f) : QrVectorPixelShape
}

interface QrVectorBallShape {
    val size: Float

    class Circle(override val size: Float = 1f) : QrVectorBallShape
}

interface QrVectorFrameShape {
    val corner: Float

    class RoundCorners(override val corner: Float) : QrVectorFrameShape
}

class QrVectorShapes(
    val darkPixel: QrVectorPixelShape = QrVectorPixelShape.Circle(1f),
    val ball: QrVectorBallShape = QrVectorBallShape.Circle(1f),
    val frame: QrVectorFrameShape = QrVectorFrameShape.RoundCorners(0f),
)

interface QrVectorLogoPadding {
    val value: Float

    class Natural(override val value: Float) : QrVectorLogoPadding
}

interface QrVectorLogoShape {
    val corner: Float

    class RoundCorners(override val corner: Float) : QrVectorLogoShape
}

/** The logo in the middle: size and padding are parts of the code's width. */
class QrVectorLogo(
    val drawable: Drawable? = null,
    val size: Float = 0.25f,
    val padding: QrVectorLogoPadding = QrVectorLogoPadding.Natural(0f),
    val shape: QrVectorLogoShape = QrVectorLogoShape.RoundCorners(0f),
    val backgroundColor: QrVectorColor = QrVectorColor.Solid(0),
)
