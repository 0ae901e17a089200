/*
 * Captures a text input call's arguments, including its nullable color and its padding, so that
 * input can be restarted with the same values.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Hands the captured arguments, the composer and the change flags on to [restartTextInput].
 */
class TextInputRestartLambda(
    @JvmField val text: String,
    @JvmField val onTextChange: Function1<*, *>,
    @JvmField val enabled: Boolean,
    @JvmField val placeholder: String,
    @JvmField val label: String,
    @JvmField val modifier: Modifier,
    @JvmField val color: Color?,
    @JvmField val contentPadding: PaddingValues,
    @JvmField val maxLines: Int,
    @JvmField val minLines: Int,
    @JvmField val onFocusChange: Function1<*, *>,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Casts p1 to Composer and p2 to Int, so other types throw ClassCastException. The three
     * stored flag ints are passed on as they were captured.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        restartTextInput(
            text, onTextChange, enabled, placeholder, label, modifier, color, contentPadding, maxLines,
            minLines, onFocusChange, changed, changed1, defaults, p1 as Composer, p2 as Int,
        )
}
