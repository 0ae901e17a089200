/*
 * Declares the image plugin factory and a global slot for it, which stays null until the host sets
 * one; each call gets the instance's image style, bounds, url rewriter and payload.
 */
package com.valreria.business.markdown.api.extplugin.image

import android.graphics.Rect
import io.noties.markwon.MarkwonPlugin

/** Builds the image plugin of a markdown instance; images are shown only when one is set. */
interface IImagePluginDelegate {
    fun getPlugin(
        imgBgColor: Int?,
        imgCornerRadius: Int?,
        maxContentWidth: Int?,
        minImgWidthHeight: Int?,
        imageSize: Rect,
        customImgHandler: ((String) -> String)?,
        payload: Map<String, Any>?
    ): MarkwonPlugin
}

var imagePluginDelegate: IImagePluginDelegate? = null
