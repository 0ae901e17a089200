/*
 * Decorates the composer's text field with a full-width box aligned top-start. While the composer
 * text is empty, the box shows the placeholder in the disabled text color, with the field itself
 * drawn over it.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.bytedance.trae.kmp.ui.theme.TraeTheme

private class TraeAutomationComposerTextFieldDecorator(
    private val state: TraeAutomationComposerState,
    private val bodyTextStyle: TextStyle,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(inner: @Composable () -> Unit) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            if (state.text.isEmpty()) {
                Text(
                    text = state.placeholder,
                    color = TraeTheme.colors.textTextDisabled,
                    style = bodyTextStyle,
                )
            }
            // Emitted after the placeholder so the field is layered above it in the box, not
            // beneath it.
            inner()
        }
    }
}
