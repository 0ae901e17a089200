/*
 * Builds the whole view tree in the constructor from a Config. It holds a title, then a message
 * only when that is non-empty, then a single-line text field only when inputText is non-null, then
 * a row of two equal-width buttons. The confirm click calls onConfirm, then onConfirmInput with
 * the field's current text (null when there is no field), then dismisses; cancel only dismisses.
 * The companion's rename and delete fill a Config for the two common cases.
 */
package com.bytedance.trae.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The app's confirm dialog: a title, an optional message or text field, and cancel/confirm
 * buttons. Either button closes the dialog; confirm runs [Config.onConfirm] first.
 */
class CustomConfirmDialog(
    context: Context,
    private val config: Config,
) : Dialog(context) {

    /**
     * Both callbacks run on every confirm, so a caller sets the one it needs and the other keeps
     * its no-op default.
     */
    data class Config(
        val title: String,
        val message: String = "",
        val cancelText: String,
        val confirmText: String,
        val hideCancel: Boolean = false,
        val destructive: Boolean = false,
        val inputText: String? = null,
        val inputHint: String? = null,
        val onConfirm: () -> Unit = {},
        val onConfirmInput: (String?) -> Unit = {},
    )

    /**
     * This is set only when Config.inputText is non-null. The confirm click reads it at click
     * time, so it passes what the user typed, not the initial text.
     */
    private var input: EditText? = null

    init {
        val density = context.resources.displayMetrics.density
        // Converts dp to pixels, truncating toward zero. For example, 24 dp at density 2.75 gives
        // 66 px.
        fun dp(value: Int) = (value * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(24), dp(24), dp(16))
            // The rounded white card is the root's own background. The window background is made
            // transparent below so that only this shape shows.
            background = GradientDrawable().apply {
                cornerRadius = 16 * density
                setColor(Color.WHITE)
            }
        }
        root.addView(TextView(context).apply {
            text = config.title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            gravity = Gravity.CENTER
        })
        // An empty message adds no view, so the title sits directly above the field or the
        // buttons.
        if (config.message.isNotEmpty()) {
            root.addView(TextView(context).apply {
                text = config.message
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
                setPadding(0, dp(8), 0, 0)
            })
        }
        // An empty inputText still adds the field; only null leaves it out.
        if (config.inputText != null) {
            input = EditText(context).apply {
                setText(config.inputText)
                hint = config.inputHint
                setSingleLine()
            }
            root.addView(input)
        }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dp(20), 0, 0)
        }
        val cancel = Button(context).apply {
            text = config.cancelText
            // GONE rather than INVISIBLE, so the weighted confirm button fills the whole row
            // alone.
            visibility = if (config.hideCancel) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        val confirm = Button(context).apply {
            text = config.confirmText
            if (config.destructive) setTextColor(Color.RED)
            setOnClickListener {
                config.onConfirm()
                // The field is absent unless inputText was given, so this passes null for
                // message-only dialogs.
                config.onConfirmInput(input?.text?.toString())
                dismiss()
            }
        }
        buttons.addView(cancel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(confirm, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(buttons)
        setContentView(root)
        // The transparent window background keeps the window's own background from showing around
        // the root's rounded corners.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * rename hands the field's text to its callback as a nullable String. delete turns the confirm
     * text red. Each leaves the other callback at its no-op default.
     */
    companion object {
        /** A dialog with a text field holding [initialValue]; confirm passes the entered text. */
        fun rename(
            context: Context,
            title: String,
            initialValue: String,
            placeholder: String?,
            cancelText: String,
            confirmText: String,
            onConfirm: (String?) -> Unit,
        ): CustomConfirmDialog = CustomConfirmDialog(
            context,
            Config(
                title = title,
                cancelText = cancelText,
                confirmText = confirmText,
                inputText = initialValue,
                inputHint = placeholder,
                onConfirmInput = onConfirm,
            ),
        )

        /** A dialog whose confirm button marks a destructive action. */
        fun delete(
            context: Context,
            title: String,
            message: String,
            cancelLabel: String,
            confirmLabel: String,
            onConfirm: () -> Unit,
        ): CustomConfirmDialog = CustomConfirmDialog(
            context,
            Config(
                title = title,
                message = message,
                cancelText = cancelLabel,
                confirmText = confirmLabel,
                destructive = true,
                onConfirm = onConfirm,
            ),
        )
    }
}
