/*
 * Asks the host to show a confirm dialog from composition, once for each key and text combination.
 * Nothing is asked when the key is null or any supplied text is blank.
 */
package com.bytedance.trae.kmp.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

import com.bytedance.trae.kmp.host.KmpHostDialogs

@Composable
fun KmpHostConfirmDialogEffect(
    key: Any?,
    title: String,
    message: String,
    confirmText: String,
    cancelText: String? = null,
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Updated state lets the running effect call the latest callbacks without restarting.
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    val currentOnDismiss by rememberUpdatedState(onDismiss)

    // Nothing is shown without a request key or when any supplied text is blank.
    if (key == null || title.isBlank() || message.isBlank() || confirmText.isBlank() || cancelText?.isBlank() == true) return

    // A new key or changed text restarts the effect and asks for the dialog again, while
    // recomposing with the same values does not.
    LaunchedEffect(key, title, message, confirmText, cancelText, destructive) {
        // A null cancelText is passed as an empty string.
        KmpHostDialogs.showConfirmDialog(
            title,
            message,
            cancelText.orEmpty(),
            confirmText,
            destructive,
            { currentOnConfirm() },
            { currentOnDismiss() },
        )
    }
}
