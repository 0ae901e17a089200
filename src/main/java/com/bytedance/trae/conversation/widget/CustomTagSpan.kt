/*
 * Draws a command's tag as a single unit in place of its characters: a rounded fill, then the
 * icon, then the label. getSize reserves the width, and draw recomputes that same width so the
 * fill covers exactly the reserved space.
 */
package com.bytedance.trae.conversation.widget

import android.content.Context


/**
 * A command's tag drawn in place of its text: a rounded fill, the icon and the label.
 */
open class CustomTagSpan(
    context: Context,
    private val text: String,
    @androidx.annotation.DrawableRes iconRes: Int,
    @androidx.annotation.ColorInt bgColor: Int,
    @androidx.annotation.ColorInt private val textColor: Int,
) : android.text.style.ReplacementSpan(), InputTagSpan {
    private val icon = androidx.core.content.ContextCompat.getDrawable(context, iconRes)?.mutate()
    private val padding = 6f.dp(context)
    private val iconSize = 14f.dp(context)
    private val gap = 4f.dp(context)
    private val radius = 6f.dp(context)
    private val background = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }

    /**
     * The width is the padding on both sides, plus the icon, the gap and the label measured with
     * the host paint. For example, pixel values 12, 28 and 8 with a 50-pixel label give
     * 12*2+28+8+50 = 110. The line height is left as is because fm is not touched.
     */
    override fun getSize(paint: android.graphics.Paint, text: CharSequence?, start: Int, end: Int, fm: android.graphics.Paint.FontMetricsInt?): Int =
        (padding * 2 + iconSize + gap + paint.measureText(this.text)).toInt()

    override fun draw(
        canvas: android.graphics.Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: android.graphics.Paint,
    ) {
        val width = getSize(paint, text, start, end, null)
        canvas.drawRoundRect(android.graphics.RectF(x, top.toFloat(), x + width, bottom.toFloat()), radius, radius, background)
        // The icon is centred between the line's top and bottom. For example, with top 0, bottom
        // 40 and iconSize 28, iconTop is 6.
        val iconTop = (top + bottom - iconSize) / 2
        icon?.setBounds((x + padding).toInt(), iconTop.toInt(), (x + padding + iconSize).toInt(), (iconTop + iconSize).toInt())
        icon?.draw(canvas)
        // The host paint is shared with the rest of the text, so its colour is restored after the
        // label.
        val color = paint.color
        paint.color = textColor
        canvas.drawText(this.text, x + padding + iconSize + gap, y.toFloat(), paint)
        paint.color = color
    }
}
