/*
 * Builds the JLatexMath plugin for one message, with inline formulas enabled. The size passed in
 * is in pixels: the sp size times scaledDensity, so the default 16 at a scaledDensity of 3 gives
 * 48 px. A formula colour is set only when the single config provides one; otherwise JLatexMath's
 * default theme colour applies.
 */
package com.valreria.business.markdown.latex

import android.content.Context
import com.valreria.business.markdown.api.common.FlowMarkdownReuseDrawablePool
import com.valreria.business.markdown.api.common.ReuseDrawablePoolNew
import com.valreria.business.markdown.api.extplugin.latex.ILatexPluginDelegate
import com.valreria.business.markdown.api.extplugin.latex.LatexGlobalConfig
import com.valreria.business.markdown.api.extplugin.latex.LatexSingleConfig
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.ext.latex.JLatexMathPlugin

/**
 * LaTeX in markdown ($$...$$ blocks and inline formulas) drawn by JLatexMath, in the message's
 * formula text size (default 16sp) and colour.
 */
class JLatexPluginDelegate : ILatexPluginDelegate {
    override fun getPlugin(
        context: Context,
        globalConfig: LatexGlobalConfig,
        singleConfig: LatexSingleConfig?,
        maxContentWidth: Int,
        drawablePool: ReuseDrawablePoolNew?,
        drawableLruPool: FlowMarkdownReuseDrawablePool?,
        clearDrawablePoolAfterRender: Boolean
    ): MarkwonPlugin {
        val textSize = (singleConfig?.textSize ?: 16f) * context.resources.displayMetrics.scaledDensity
        return JLatexMathPlugin.create(textSize) { builder ->
            builder.inlinesEnabled(true)
            singleConfig?.textColor?.also { builder.theme().textColor(it) }
        }
    }
}
