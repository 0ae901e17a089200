/*
 * Two composables render feedback form inputs on top of BasicTextField, each building its field
 * state from the caller's String value and change callback through rememberTraeTextFieldState. The
 * description editor limits its length with an input transformation, while the contact editor is
 * limited to a single line. Both draw their placeholder only while the caller's value is empty.
 */
package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import com.bytedance.trae.kmp.ui.components.rememberTraeTextFieldState

/**
 * Edits that would push the description past 1,000 characters are rejected by the maxLength
 * transformation in FeedbackDescriptionEditor.
 */
internal const val FEEDBACK_DESCRIPTION_MAX_LENGTH: Int = 1_000

@Composable
internal fun FeedbackDescriptionEditor(
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier,
  textStyle: TextStyle,
  cursorBrush: Brush,
  keyboardOptions: KeyboardOptions,
  placeholder: @Composable () -> Unit,
) {
  val textFieldState = rememberTraeTextFieldState(
    value = value,
    onValueChange = onValueChange,
  )
  BasicTextField(
    modifier = modifier,
    state = textFieldState,
    inputTransformation = InputTransformation.maxLength(FEEDBACK_DESCRIPTION_MAX_LENGTH),
    textStyle = textStyle,
    keyboardOptions = keyboardOptions,
    cursorBrush = cursorBrush,
    decorator = TextFieldDecorator { innerTextField ->
      Box {
        // Visibility follows the value parameter, not the field state, so the placeholder hides
        // only once the caller passes the updated text back in.
        if (value.isEmpty()) placeholder()
        innerTextField()
      }
    },
  )
}

@Composable
internal fun FeedbackContactEditor(
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier,
  textStyle: TextStyle,
  cursorBrush: Brush,
  keyboardOptions: KeyboardOptions,
  placeholder: @Composable () -> Unit,
) {
  val textFieldState = rememberTraeTextFieldState(
    value = value,
    onValueChange = onValueChange,
  )
  // Unlike the description editor, this field has no length cap, and SingleLine keeps the contact
  // text on one line.
  BasicTextField(
    modifier = modifier,
    state = textFieldState,
    textStyle = textStyle,
    keyboardOptions = keyboardOptions,
    lineLimits = TextFieldLineLimits.SingleLine,
    cursorBrush = cursorBrush,
    decorator = TextFieldDecorator { innerTextField ->
      Box {
        if (value.isEmpty()) placeholder()
        innerTextField()
      }
    },
  )
}
