/*
 * Thin wrappers over the platform Toast. The resource overloads resolve the string and forward it,
 * and every path ends in one private show.
 */
package com.bytedance.trae.common.widget

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** The app's plain toasts. */
object CustomToast {
    fun showShort(context: Context, message: CharSequence) = show(context, message, Toast.LENGTH_SHORT)

    fun showShort(context: Context, @StringRes messageRes: Int) = showShort(context, context.getString(messageRes))

    fun showLong(context: Context, message: CharSequence) = show(context, message, Toast.LENGTH_LONG)

    fun showLong(context: Context, @StringRes messageRes: Int) = showLong(context, context.getString(messageRes))

    private fun show(context: Context, message: CharSequence, duration: Int) {
        // Uses the application context, and falls back to the given context when
        // applicationContext is null.
        Toast.makeText(context.applicationContext ?: context, message, duration).show()
    }
}
