/*
 * Paints the full line box behind each covered line in the span's colour.
 */
package io.noties.markwon.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Fills the line behind its text with one colour (LineBackgroundSpan.Standard before API 29). */
class StandardLineBackgroundSpan(val color: Int) : LineBackgroundSpan {
    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val original = paint.color
        paint.color = color
        canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        // The paint is the one the text is drawn with, so its colour is restored; otherwise the
        // text would come out in the background colour.
        paint.color = original
    }
}
