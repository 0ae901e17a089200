/*
 * Builds a platform AlertDialog from resource ids and shows it at once. Nothing is kept between
 * calls, so each call creates a new dialog.
 */
package com.bytedance.trae.common.widget

import android.app.AlertDialog
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

/**
 * Explains why a permission is asked before the system prompt: an icon, a title, a message and
 * allow/deny buttons. Allow runs the request; deny runs the caller's refusal.
 */
class PermissionRationaleDialog {
    companion object {
        fun showForPermission(
            activity: FragmentActivity,
            @DrawableRes iconRes: Int,
            @StringRes titleRes: Int,
            @StringRes messageRes: Int,
            @StringRes allowRes: Int,
            @StringRes denyRes: Int,
            onAllow: () -> Unit,
            onDeny: () -> Unit,
        ) {
            // Each way out runs exactly one callback. The positive button runs onAllow. The
            // negative button runs onDeny, and so does a cancel by back press or outside touch,
            // through the cancel listener.
            AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(allowRes) { _, _ -> onAllow() }
                .setNegativeButton(denyRes) { _, _ -> onDeny() }
                .setOnCancelListener { onDeny() }
                .show()
        }
    }
}
