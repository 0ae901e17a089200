/*
 * Draws selection radios beside chat messages while the adapter's share-select mode is active.
 * getItemOffsets shifts each message row right to make room, and onDrawOver paints a checked or
 * unchecked drawable into that strip. The radio is vertically centred for user messages and placed
 * a fixed gap below the top for agent messages. Both methods do nothing when the adapter isn't a
 * ChatMessageAdapter or share mode is off.
 */
package com.bytedance.trae.conversation.chat.share

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.ChatMessageAdapter

class ShareSelectItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapter = parent.adapter as? ChatMessageAdapter ?: return
        if (!adapter.shareSelectState.isActive) return
        val position = parent.getChildAdapterPosition(view)
        // getOrNull also covers NO_POSITION (-1), so such rows keep a zero offset.
        adapter.messages.getOrNull(position) ?: return
        // Radio size plus gap, so the drawn radio never overlaps the shifted row content.
        val reservedWidth =
            parent.shareSelectDimen(R.dimen.trae_share_select_item_radio_size) +
                parent.shareSelectDimen(R.dimen.trae_share_select_item_radio_gap)
        outRect.left = reservedWidth
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? ChatMessageAdapter ?: return
        if (!adapter.shareSelectState.isActive) return
        val checkboxSize = parent.shareSelectDimen(R.dimen.trae_share_select_item_radio_size)
        val startX = parent.paddingLeft +
            parent.shareSelectDimen(R.dimen.trae_share_select_item_radio_start)
        val agentTopGap = parent.shareSelectDimen(R.dimen.trae_share_select_agent_radio_top)
        // Drawables are loaded once per draw pass and reused for every row; a null drawable skips
        // the row.
        val selectedDrawable = ContextCompat.getDrawable(
            parent.context,
            com.bytedance.trae.common_ui.R.drawable.trae_ic_checkmark
        )
        val unselectedDrawable = ContextCompat.getDrawable(
            parent.context,
            R.drawable.trae_share_radio_unchecked
        )

        // Only attached children are visited, so radios are drawn just for rows currently laid
        // out.
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val message = adapter.messages.getOrNull(position) ?: continue
            val drawable = (if (message.messageId in adapter.shareSelectState.selectedMessageIds) {
                selectedDrawable
            } else {
                unselectedDrawable
            }) ?: continue
            val top = if (message.isUserMessage) {
                // Example: child.top 100, height 80 and size 20 give a radio top of 130.
                child.top + (child.height - checkboxSize) / 2
            } else {
                child.top + agentTopGap
            }
            drawable.setBounds(startX, top, startX + checkboxSize, top + checkboxSize)
            drawable.draw(canvas)
        }
    }

    /**
     * Converts a dimension resource to whole pixels.
     */
    private fun View.shareSelectDimen(@DimenRes id: Int): Int =
        resources.getDimensionPixelSize(id)
}
