/*
 * Inflates the conversation menu layout into a focusable, wrap-content popup and forwards each
 * row's tap to one listener. The pin row's label is fixed at construction from isPinned, so a new
 * window is needed once the pin state changes.
 */
package com.bytedance.trae.conversation.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bytedance.trae.conversation.R

/** The conversation's "more" menu: rename, pin or unpin (by the current state), artifacts and delete. */
class MenuPopupWindow(
    context: Context,
    isPinned: Boolean,
    private val listener: OnMenuClickListener,
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.trae_conversation_menu_popup, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true,
) {
    /**
     * Each callback only reports the tap; nothing here dismisses the popup, so the caller decides
     * when to close it.
     */
    interface OnMenuClickListener {
        fun onRenameClick()
        fun onDeleteClick()
        fun onPinClick()
        fun onArtifactClick()
    }

    /**
     * The pin row gets its label here and its click handler below; both label strings come from
     * the multilanguage module's R.
     */
    init {
        contentView.findViewById<TextView>(R.id.menu_pin).setText(
            if (isPinned) com.bytedance.trae.multilanguage.R.string.trae_conversation_menu_unpin
            else com.bytedance.trae.multilanguage.R.string.trae_conversation_menu_pin,
        )
        contentView.findViewById<View>(R.id.menu_rename).setOnClickListener { listener.onRenameClick() }
        contentView.findViewById<View>(R.id.menu_pin).setOnClickListener { listener.onPinClick() }
        contentView.findViewById<View>(R.id.menu_artifact).setOnClickListener { listener.onArtifactClick() }
        contentView.findViewById<View>(R.id.menu_delete).setOnClickListener { listener.onDeleteClick() }
    }
}
