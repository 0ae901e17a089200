/*
 * Scales a line's font metrics by one multiplier for blank lines and another for text lines, so
 * Android layout gives those lines extra height. Lines holding a ReplacementSpan that is not
 * NormalLineHeight keep their metrics.
 */
package io.noties.markwon.core.spans

import android.graphics.Paint
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ReplacementSpan
import com.valreria.business.markdown.api.NormalLineHeight

class CustomExtraLineHeightSpan(
    private val blankLineMulti: Float,
    private val textLineMulti: Float,
    private val loading: Boolean
) : ExtraLineHeightSpan(blankLineMulti, textLineMulti) {

    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt?,
        paint: TextPaint?
    ) {
        if (paint == null || fm == null || text == null) {
            return
        }
        val p = paint.fontMetricsInt
        // A zero or negative font height has nothing to scale, so the metrics stay unchanged.
        if (p.descent - p.ascent <= 0) {
            return
        }
        // 是否包含特殊的replacement span，只处理非特殊的replacement，特殊的需要单独处理上下边距
        if (text is Spanned) {
            val replacements =
                text.getSpans(start, end, ReplacementSpan::class.java)?.filter {
                    it !is NormalLineHeight
                }
            if (!replacements.isNullOrEmpty()) {
                return
            }
        }
        // While loading, a line whose end equals text.length + 1 counts as text, never blank.
        val isBlank = isBlank(text.subSequence(start, end)) && (!loading || text.length != end - 1)
        val multi = if (isBlank) blankLineMulti else textLineMulti
        // Each metric is scaled and rounded; for example, ascent -20 with multi 1.5 becomes -30.
        fm.ascent = Math.round(p.ascent * multi)
        fm.descent = Math.round(p.descent * multi)
        fm.top = Math.round(p.top * multi) //顶部向上伸出去的区域
        fm.bottom = Math.round(p.bottom * multi)
    }
}
