/*
 * Binds showcase items to inflated template rows that show only the title and pass the tapped item
 * to onClick.
 */
package com.bytedance.trae.conversation.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R

/** The showcase items of a new conversation, each a tappable title. */
class ShowcaseItemAdapter(private val onClick: (ShowcaseItem) -> Unit) : RecyclerView.Adapter<ShowcaseItemAdapter.Holder>() {
    private var items: List<ShowcaseItem> = emptyList()

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.trae_item_task_template, parent, false),
    ) {
        val title: TextView = itemView.findViewById(R.id.tv_task_template_title)
    }

    /**
     * Keeps the given list as is and redraws every row, with no diffing.
     */
    fun submit(list: List<ShowcaseItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The click captures this position's item, so each rebind of a recycled holder replaces
        // the listener with one for its new item.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
