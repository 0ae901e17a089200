/*
 * Builds a vertical list of option rows once, in the constructor, and shows it as a focusable
 * popup that closes on an outside touch. Each row holds a text and a fixed icon slot. A row tap
 * runs that item's callback and then dismisses the popup. showOverlappingTopEnd measures the
 * content first, because it needs the popup's width to line up the popup's end edge with the
 * anchor's.
 */
package com.bytedance.trae.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A small popup menu of options, the selected one marked with its icon; a tapped option runs and closes it. */
class ContextMenuPopupWindow(context: Context, items: MutableList<Item>) : PopupWindow(context) {
    /**
     * The icon is drawn only when isSelected is true and iconResId is non-zero. Otherwise the row
     * keeps an empty slot of the same size, so the row texts stay aligned.
     */
    data class Item(
        val text: CharSequence,
        val isSelected: Boolean = false,
        @DrawableRes val iconResId: Int = 0,
        val onSelected: () -> Unit,
    )

    init {
        /**
         * This is 12 dp in pixels. It pads each row and, doubled, sizes the icon slot; at density
         * 2.0 it is 24 px, and the slot is 48 px.
         */
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            items.forEach { item ->
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(padding, padding, padding, padding)
                    // Width 0 with weight 1 gives the text all the room the fixed icon slot
                    // leaves.
                    addView(TextView(context).apply { text = item.text }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(ImageView(context).apply {
                        if (item.isSelected && item.iconResId != 0) setImageResource(item.iconResId)
                    }, LinearLayout.LayoutParams(padding * 2, padding * 2))
                    setOnClickListener {
                        // The callback runs before the popup closes.
                        item.onSelected()
                        dismiss()
                    }
                })
            }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
    }

    /** Shows the menu over the anchor, its top end corner on the anchor's. */
    fun showOverlappingTopEnd(anchor: View) {
        // The size is unknown until measured. UNSPECIFIED makes the content report its natural
        // width, which the x offset below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // showAsDropDown places the popup below the anchor's start corner. An x offset of anchor
        // width minus menu width aligns the end edges, and minus the anchor height lifts the popup
        // onto it. For example, an anchor of 144×144 px with a 400 px menu gives offsets (−256,
        // −144).
        showAsDropDown(anchor, anchor.width - contentView.measuredWidth, -anchor.height)
    }
}
