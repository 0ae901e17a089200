/*
 * Declares the LaTeX plugin factory and a global slot for it, which stays null until the host sets
 * one. LatexGlobalConfig carries the single app-wide disable switch, and LatexSingleConfig carries
 * the optional text size and color of one instance. getPlugin also receives the content width,
 * both drawable pools and whether to clear the pool after rendering.
 */
package com.valreria.business.markdown.api.extplugin.latex

import android.content.Context
import com.valreria.business.markdown.api.common.FlowMarkdownReuseDrawablePool
import com.valreria.business.markdown.api.common.ReuseDrawablePoolNew
import io.noties.markwon.MarkwonPlugin

class LatexGlobalConfig(private val disableLatex: Boolean = false) {
    fun isDisableLatex(): Boolean = disableLatex
}

data class LatexSingleConfig(val textSize: Float? = null, val textColor: Int? = null)

/** Builds the LaTeX plugin of a markdown instance; formulas render only when one is set. */
interface ILatexPluginDelegate {
    fun getPlugin(
        context: Context,
        globalConfig: LatexGlobalConfig,
        singleConfig: LatexSingleConfig?,
        maxContentWidth: Int,
        drawablePool: ReuseDrawablePoolNew?,
        drawableLruPool: FlowMarkdownReuseDrawablePool?,
        clearDrawablePoolAfterRender: Boolean
    ): MarkwonPlugin
}

var latexPluginDelegate: ILatexPluginDelegate? = null
