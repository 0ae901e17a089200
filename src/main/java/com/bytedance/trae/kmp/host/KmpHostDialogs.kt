/*
 * Forwards confirm dialogs and dismissal to an optional handler that configure installs.
 */
package com.bytedance.trae.kmp.host

/** Native dialogs for shared code. Until the host configures a handler, a dialog closes at once. */
object KmpHostDialogs {
    private var handler: KmpHostDialogHandler? = null

    fun configure(handler: KmpHostDialogHandler) {
        this.handler = handler
    }

    fun showConfirmDialog(
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
        destructive: Boolean,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        // With no handler, onDismiss runs right away, so a caller waiting on one of the two
        // callbacks still gets an answer.
        handler?.showConfirmDialog(title, message, cancelText, confirmText, destructive, onConfirm, onDismiss)
            ?: onDismiss()
    }

    /**
     * Does nothing while no handler is configured.
     */
    fun dismiss() {
        handler?.dismiss()
    }
}
