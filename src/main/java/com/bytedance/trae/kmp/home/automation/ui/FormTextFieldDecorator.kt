/*
 * Decorates a form text field by stacking a hint and the inner field in one Box. The Box aligns
 * its content center-start for single-line fields and top-start otherwise.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Suppress("ktlint:standard:function-naming")
private class FormTextFieldDecorator(
    val singleLine: Boolean,
    val value: String,
    val hint: String,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        Box(
            contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart,
        ) {
            // The hint shows only while the caller-supplied value is empty. It is drawn first, so
            // the inner field sits on top of it.
            if (value.isEmpty()) {
                Text(
                    text = hint,
                    color = TraeTheme.colors.textTextTertiary,
                    style = TraeTheme.typography.bodySm,
                )
            }
            innerTextField()
        }
    }
}
