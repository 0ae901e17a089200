/*
 * Keeps at most one toast view in singleton state (current and currentId) and adds it as a child
 * of the caller's root view. show always removes the previous toast first. It then builds a
 * rounded row of an optional spinner or icon plus the text. Unless the toast shows progress, it
 * also posts a timed removal. dismiss removes the current toast when the id matches. All calls
 * touch views and the shared fields, so they run on the main thread, which is also where the
 * handler posts.
 */
package com.bytedance.trae.common.widget

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * A toast drawn inside a screen's own view tree: one at a time, removed after a while, or, when
 * it shows progress, when [dismiss] names its id or another toast replaces it.
 */
object InlineToast {
    enum class Style { DEFAULT, NAVIGATION_OVERLAY }

    private const val DURATION_MS = 2000L

    /**
     * Bound to the main looper, so the timed removal runs on the same thread that adds and removes
     * the views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The view now shown. The timed removal compares against it, so an older timer never removes a
     * newer toast.
     */
    private var current: View? = null
    /**
     * The id passed to show, or null. It is cleared together with current.
     */
    private var currentId: String? = null

    fun show(
        rootView: ViewGroup,
        message: String,
        iconRes: Int = 0,
        iconTintRes: Int = 0,
        style: Style = Style.DEFAULT,
        maxMessageWidthDp: Int = 240,
        showProgress: Boolean = false,
        topMarginDp: Int = 0,
        toastId: String? = null,
        replacingToastId: String? = null,
    ) {
        // Only one toast shows at a time, so the new one replaces whatever is shown, including the
        // toast named by replacingToastId.
        removeCurrent()
        val context = rootView.context
        val density = context.resources.displayMetrics.density
        val toast = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = (12 * density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            background = GradientDrawable().apply {
                cornerRadius = 20 * density
                setColor(0xE6262626.toInt())
            }
        }
        // A 16 dp square used for either the spinner or the icon. showProgress takes precedence,
        // so a progress toast never shows iconRes.
        val iconSize = (16 * density).toInt()
        if (showProgress) {
            toast.addView(ProgressBar(context), LinearLayout.LayoutParams(iconSize, iconSize))
        } else if (iconRes != 0) {
            val icon = ImageView(context).apply {
                setImageResource(iconRes)
                if (iconTintRes != 0) setColorFilter(ContextCompat.getColor(context, iconTintRes))
            }
            toast.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        }
        val text = TextView(context).apply {
            this.text = message
            setTextColor(0xFFFFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            maxWidth = (maxMessageWidthDp * density).toInt()
        }
        toast.addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The 8 dp gap is added only when a spinner or icon sits before the text.
            if (showProgress || iconRes != 0) marginStart = (8 * density).toInt()
        })
        // NAVIGATION_OVERLAY pins the toast to the top center, where topMarginDp pushes it down.
        // Every other style centers it in the root.
        val gravity = if (style == Style.NAVIGATION_OVERLAY) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.CENTER
        rootView.addView(toast, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity).apply {
            topMargin = (topMarginDp * density).toInt()
        })
        current = toast
        currentId = toastId
        if (!showProgress) {
            // Progress toasts post no timer and stay until dismiss or the next show. The identity
            // check turns a stale timer into a no-op. For example, if A shows and then B shows
            // within 2000 ms, A's timer finds current === B and leaves B alone.
            handler.postDelayed({ if (current === toast) removeCurrent() }, DURATION_MS)
        }
    }

    /** Removes the toast shown with [toastId]; null removes whichever toast is shown. */
    fun dismiss(toastId: String?) {
        // A null id removes whatever is shown. A non-matching id does nothing, and that includes
        // the case where the toast already timed out and currentId was cleared.
        if (toastId == null || toastId == currentId) removeCurrent()
    }

    private fun removeCurrent() {
        // A view that no longer has a parent is skipped, and only the fields are cleared.
        current?.let { (it.parent as? ViewGroup)?.removeView(it) }
        current = null
        currentId = null
    }
}
