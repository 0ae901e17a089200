/*
 * The contract a host implements to show native text-input and confirm dialogs for shared code.
 */
package com.bytedance.trae.kmp.host

interface KmpHostDialogHandler {
    fun showTextInputDialog(
        title: String,
        initialValue: String,
        placeholder: String?,
        cancelText: String,
        confirmText: String,
        onConfirm: (String) -> Unit,
        onDismiss: () -> Unit,
    )

    fun showConfirmDialog(
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
        destructive: Boolean,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    )

    /**
     * Closes whatever dialog the handler is showing. KmpHostDialogs forwards dismiss calls here.
     */
    fun dismiss()
}
