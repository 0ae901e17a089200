/*
 * Holds the collaborators given at construction and returns each one unchanged from a getter.
 * Every argument is optional, and the defaults are fresh default settings, no drawable pools, an
 * empty Rect, no link resolvers and no parser extension. The getters return the stored objects
 * themselves, so a caller that mutates the Rect from getImageSize changes it for every later
 * reader.
 */
package com.valreria.business.markdown.impl.common

import android.graphics.Rect
import android.view.View
import com.valreria.business.markdown.api.common.FlowMarkdownReuseDrawablePool
import com.valreria.business.markdown.api.common.ReuseDrawablePoolNew
import com.valreria.business.markdown.api.depend.LinkResolverWithStyle
import com.valreria.business.markdown.impl.common.utils.MarkdownSettings
import org.commonmark.parser.Parser

/**
 * What the host gives every markdown instance it builds: settings, drawable pools, image bounds,
 * link handling and parser extensions.
 */
class MarkdownConfigManager(
    private val settings: MarkdownSettings = MarkdownSettings(),
    private val drawablePool: ReuseDrawablePoolNew? = null,
    private val drawableLruPool: FlowMarkdownReuseDrawablePool? = null,
    private val imageSize: Rect = Rect(),
    private val markdownLinkResolver: ((View, String, Boolean) -> Unit)? = null,
    private val markdownLinkResolverV2: LinkResolverWithStyle? = null,
    private val injectMarkdownParser: Parser.ParserExtension? = null,
) {
    fun getSettings(): MarkdownSettings = settings
    fun getDrawablePool(): ReuseDrawablePoolNew? = drawablePool
    fun getDrawableLruPool(): FlowMarkdownReuseDrawablePool? = drawableLruPool
    fun getImageSize(): Rect = imageSize
    fun getMarkdownLinkResolver(): ((View, String, Boolean) -> Unit)? = markdownLinkResolver
    fun getMarkdownLinkResolverV2(): LinkResolverWithStyle? = markdownLinkResolverV2
    fun getInjectMarkdownParser(): Parser.ParserExtension? = injectMarkdownParser
}
