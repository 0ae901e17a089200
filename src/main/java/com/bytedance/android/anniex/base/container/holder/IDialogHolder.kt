package com.bytedance.android.anniex.base.container.holder

import androidx.fragment.app.DialogFragment

interface IDialogHolder : IUIComponentHolder {
    /**
     * Nullable, so callers must handle the case where no fragment is held.
     */
    fun getDialog(): DialogFragment?
    /**
     * Show dialog.
     *
     * @param tag tag of dialog.
     */
    fun show(tag: String = "annie_x_dialog")
}
