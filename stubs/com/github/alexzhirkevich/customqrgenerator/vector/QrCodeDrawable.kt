// Stand-in for custom-qr-generator (io.github.alexzhirkevich, not served here): draws the QR code of the data (modules
// encoded by zxing) with the options' padding, colours, module shape and centre logo.
package com.github.alexzhirkevich.customqrgenerator.vector

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.google.zxing.qrcode.encoder.Encoder

class QrCodeDrawable(data: QrData, private val options: QrVectorOptions) : Drawable() {
    private val matrix = Encoder.encode(data.encode(), options.errorCorrectionLevel.level).matrix
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val side = minOf(bounds.width(), bounds.height()).toFloat()
        val pad = side * options.padding
        val cell = (side - 2 * pad) / matrix.width
        paint.color = options.colors.light.color
        canvas.drawRect(bounds, paint)
        paint.color = options.colors.dark.color
        val radius = cell * options.shapes.darkPixel.size / 2
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Every dark module, the eyes included, is drawn as a circle in the dark colour.
                // Unlike the library, this stub ignores the ball and frame shapes and colours and
                // fourthEyeEnabled.
                if (matrix.get(x, y).toInt() == 1) {
                    val cx = bounds.left + pad + (x + 0.5f) * cell
                    val cy = bounds.top + pad + (y + 0.5f) * cell
                    canvas.drawCircle(cx, cy, radius, paint)
                }
            }
        }
        val logo = options.logo ?: return
        val logoSide = side * logo.size
        val backSide = logoSide * (1 + logo.padding.value)
        val cx = bounds.left + side / 2
        val cy = bounds.top + side / 2
        rect.set(cx - backSide / 2, cy - backSide / 2, cx + backSide / 2, cy + backSide / 2)
        paint.color = logo.backgroundColor.color
        val corner = backSide * logo.shape.corner
        canvas.drawRoundRect(rect, corner, corner, paint)
        logo.drawable?.apply {
            setBounds(
                (cx - logoSide / 2).toInt(), (cy - logoSide / 2).toInt(),
                (cx + logoSide / 2).toInt(), (cy + logoSide / 2).toInt()
            )
            draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
