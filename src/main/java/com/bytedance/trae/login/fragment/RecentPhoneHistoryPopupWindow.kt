/*
 * Shows the recent phone numbers in a non-modal dropdown below an anchor view, matching the
 * anchor's width. Selecting a number closes the popup before passing the number on. Delete clicks
 * pass straight through and leave it open. render refreshes the rows and closes the popup once the
 * list is empty.
 */
package com.bytedance.trae.login.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import com.bytedance.trae.common_ui.R
import com.bytedance.trae.login.flow.RecentPhoneNumber

internal class RecentPhoneHistoryPopupWindow(
    context: Context,
    private val onPhoneSelected: (String) -> Unit,
    private val onPhoneDeleteClicked: (String) -> Unit,
) {
    private val adapter = RecentPhoneHistoryAdapter(
        context = context,
        onPhoneSelected = { phoneNumber ->
            dismiss()
            onPhoneSelected(phoneNumber)
        },
        onPhoneDeleteClicked = onPhoneDeleteClicked,
    )
    /**
     * Non-modal, so touches outside still reach the screen underneath. INPUT_METHOD_NEEDED and
     * SOFT_INPUT_ADJUST_RESIZE let it coexist with the soft keyboard.
     */
    private val popupWindow = ListPopupWindow(context).apply {
        setAdapter(adapter)
        isModal = false
        setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.drawable.trae_bg_context_menu_popup),
        )
        inputMethodMode = ListPopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        setVerticalOffset(context.resources.getDimensionPixelOffset(R.dimen.trae_context_menu_anchor_gap))
    }

    fun render(
        phoneNumbers: List<RecentPhoneNumber>,
        deletingPhoneNumbers: Set<String>,
    ) {
        adapter.submit(phoneNumbers, deletingPhoneNumbers)
        if (phoneNumbers.isEmpty()) {
            dismiss()
        }
    }

    fun show(anchor: View) {
        // Nothing is shown if the popup is already open, has no rows, or the anchor is not yet
        // measured. The width is copied from the anchor, so a width of 0 would make an empty
        // popup.
        if (isShowing || adapter.isEmpty || anchor.width == 0) return
        popupWindow.apply {
            anchorView = anchor
            width = anchor.width
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            show()
            // The list view exists only after show(), so its divider and scroll bar are set
            // afterwards.
            listView?.apply {
                divider = null
                isVerticalScrollBarEnabled = false
            }
        }
    }

    fun dismiss() {
        if (isShowing) popupWindow.dismiss()
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing
}
