/*
 * Shows text-input and confirm dialogs over the Activity from the provider, always on the main
 * thread, tracking at most one dialog through a weak reference. Both public calls go through show,
 * which moves to the main looper, checks the activity, closes any earlier dialog, then builds,
 * records and shows the new one. dismiss also reposts itself when called off the main thread.
 * onDismiss runs either when no usable activity exists or when the dialog closes.
 */
package com.bytedance.trae.kmp.host

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bytedance.trae.common.widget.CustomConfirmDialog
import java.lang.ref.WeakReference

class AndroidKmpHostDialogHandler(
    private val activityProvider: () -> Activity?,
) : KmpHostDialogHandler {
    /**
     * Held weakly so this handler does not keep a closed dialog or its activity alive; cleared by
     * dismiss or by the dialog's own dismiss listener.
     */
    private var activeDialog: WeakReference<Dialog>? = null

    override fun showTextInputDialog(
        title: String,
        initialValue: String,
        placeholder: String?,
        cancelText: String,
        confirmText: String,
        onConfirm: (String) -> Unit,
        onDismiss: () -> Unit,
    ) {
        show(onDismiss) { activity ->
            CustomConfirmDialog.rename(
                context = activity,
                title = title,
                initialValue = initialValue,
                placeholder = placeholder,
                cancelText = cancelText,
                confirmText = confirmText,
                onConfirm = { value: String? ->
                    onConfirm(value ?: "")
                },
            )
        }
    }

    override fun showConfirmDialog(
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
        destructive: Boolean,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        show(onDismiss) { activity ->
            if (destructive) {
                CustomConfirmDialog.delete(
                    context = activity,
                    title = title,
                    message = message,
                    cancelLabel = cancelText,
                    confirmLabel = confirmText,
                    onConfirm = onConfirm,
                )
            } else {
                CustomConfirmDialog(
                    activity,
                    CustomConfirmDialog.Config(
                        title = title,
                        message = message,
                        cancelText = cancelText,
                        confirmText = confirmText,
                        hideCancel = cancelText.isEmpty(),
                        onConfirm = { onConfirm() },
                    ),
                )
            }
        }
    }

    override fun dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting keeps all dialog access on the main thread, so a caller on another thread
            // returns before the dialog is actually dismissed.
            Handler(Looper.getMainLooper()).post { dismiss() }
            return
        }
        activeDialog?.get()?.dismiss()
        activeDialog = null
    }

    private fun show(onDismiss: () -> Unit, factory: (Activity) -> Dialog) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(onDismiss, factory) }
            return
        }
        // Only a live activity whose lifecycle is at least RESUMED may host the dialog.
        val activity = activityProvider()?.takeIf { candidate ->
            !candidate.isFinishing && !candidate.isDestroyed && (candidate as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
        }
        if (activity == null) {
            // With no usable activity, the caller still gets onDismiss, so code waiting for the
            // dialog to close is not left hanging.
            onDismiss()
            return
        }
        // At most one dialog is shown at a time. Dismissing the previous one posts its listener,
        // and so its own onDismiss, which runs after the new dialog is assigned below.
        dismiss()
        val dialog = factory(activity)
        dialog.setOnDismissListener {
            // The identity check stops a replaced dialog's late listener from clearing the
            // reference to its successor.
            if (activeDialog?.get() === dialog) activeDialog = null
            onDismiss()
        }
        activeDialog = WeakReference(dialog)
        dialog.show()
    }
}
