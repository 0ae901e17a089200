/*
 * Carries the app-wide markdown switches as an immutable data class with a default for every
 * field, mostly off, empty or null, with autoLinkMaxLimit at 20. Private constructor properties
 * are read through the getter functions below, public ones are read directly, and copy derives
 * variants. Equality compares the lambda fields by reference, so settings with separately created
 * handlers are never equal.
 */
package com.valreria.business.markdown.impl.common.utils

import android.view.View
import com.valreria.business.markdown.api.extplugin.latex.LatexGlobalConfig
import io.noties.markwon.html.TagHandler

/** Global markdown switches, the same for every markdown instance. */
data class MarkdownSettings(
    private val clearDrawablePoolAfterRender: Boolean = false,
    private val customImgHandler: ((String) -> String)? = null,
    val isDisableMentionLinkify: Boolean = false,
    private val autoLinkMaxLimit: Int = 20,
    val printLog: Boolean = false,
    private val latexGlobalConfig: LatexGlobalConfig = LatexGlobalConfig(),
    private val enableHtmlNameEntityOptimize: Boolean = false,
    private val customDataHandlers: List<TagHandler> = emptyList(),
    private val htmlStyleClass: Map<String, Int>? = null,
    /** Called with the target of a citation link ("cite:" scheme) when it is clicked. */
    val citationHandler: ((View, String) -> Unit)? = null,
    val isMarkdownListBlockOptimized: Boolean = false,
    private val enableNewCodeStyle: Boolean = false,
    /** Turns the code of a fenced block (language, code) into the text shown. */
    val customCodeHandler: ((String?, String) -> CharSequence)? = null,
) {
    /**
     * These getters exist because the matching properties are private, and each returns the stored
     * value unchanged.
     */
    fun clearDrawablePoolAfterRender(): Boolean = clearDrawablePoolAfterRender
    fun getCustomImgHandler(): ((String) -> String)? = customImgHandler
    fun getAutoLinkMaxLimit(): Int = autoLinkMaxLimit
    fun latexGlobalConfig(): LatexGlobalConfig = latexGlobalConfig
    fun enableHtmlNameEntityOptimize(): Boolean = enableHtmlNameEntityOptimize
    fun getCustomDataHandlers(): List<TagHandler> = customDataHandlers
    fun getHtmlStyleClass(): Map<String, Int>? = htmlStyleClass
    fun enableNewCodeStyle(): Boolean = enableNewCodeStyle
}
