/*
 * Collects a dialog's content and behaviour into an immutable value that is built through the
 * nested Builder. Callers chain setters, each storing one field and returning the same Builder.
 * They then call build to get the value, or show to build it and pass it to
 * AccountExternalDependUtil.showDialog, returning that call's result. Fields left unset stay null
 * or keep the Builder's defaults.
 */
package com.bytedance.sdk.account.dialog

import android.view.View

import com.bytedance.sdk.account.utils.AccountExternalDependUtil

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class AccountDialogParams private constructor(
        val title: String?,
        val message: String?,
        val firstButton: AccountButtonParams?,
        val secondButton: AccountButtonParams?,
        val gravity: Gravity,
        val isShowCloseButton: Boolean,
        val isOutSizeTouchCloseable: Boolean,
        val onDialogCloseListener: View.OnClickListener?
) {

    class Builder {

        private var title: String? = null
        private var message: String? = null
        private var firstButton: AccountButtonParams? = null
        private var secondButton: AccountButtonParams? = null
        /**
         * Unless changed, the dialog uses CENTER gravity, shows no close button and is not closed
         * by touches outside it.
         */
        private var gravity = Gravity.CENTER
        private var isShowCloseButton = false
        private var isOutSizeTouchCloseable = false
        private var onDialogCloseListener: View.OnClickListener? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        /**
         * The button setters take non-null params, so once a button is set it cannot be cleared
         * back to null on this Builder.
         */
        fun setFirstButton(buttonParams: AccountButtonParams): Builder {
            this.firstButton = buttonParams
            return this
        }

        fun setSecondButton(buttonParams: AccountButtonParams): Builder {
            this.secondButton = buttonParams
            return this
        }

        fun setGravity(gravity: Gravity): Builder {
            this.gravity = gravity
            return this
        }

        fun setShowCloseButton(isShowCloseButton: Boolean): Builder {
            this.isShowCloseButton = isShowCloseButton
            return this
        }

        fun setOutSizeTouchCloseable(isOutSizeTouchCloseable: Boolean): Builder {
            this.isOutSizeTouchCloseable = isOutSizeTouchCloseable
            return this
        }

        fun setOnDialogCloseListener(onDialogCloseListener: View.OnClickListener): Builder {
            this.onDialogCloseListener = onDialogCloseListener
            return this
        }

        /**
         * Each call creates a new instance from the current fields, so the Builder can be reused
         * afterwards.
         */
        fun build(): AccountDialogParams {
            return AccountDialogParams(
                    title, message, firstButton, secondButton, gravity, isShowCloseButton, isOutSizeTouchCloseable, onDialogCloseListener
            )
        }

        fun show(): Boolean {
            return AccountExternalDependUtil.showDialog(build())
        }
    }
}
