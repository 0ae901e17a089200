/*
 * Shows a list of context sources as rows, each with an icon and a title looked up through
 * presentationFor. submitItems replaces the whole list and redraws every row. Each ViewHolder
 * remembers the source it last bound, so its one click listener, set once at creation, reports the
 * source of the row it currently shows.
 */
package com.bytedance.trae.conversation.inputcontext

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R

internal class InputContextRootAdapter(
    private val projectDisplayName: String,
    private val onClick: (ContextSource) -> Unit,
) : RecyclerView.Adapter<InputContextRootAdapter.ViewHolder>() {
    private var items: List<ContextSource> = emptyList()

    fun submitItems(value: List<ContextSource>) {
        // An equal list skips the full redraw, and toList stores a snapshot that later changes to
        // the caller's list cannot affect.
        if (items == value) return
        items = value.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_input_context_root_source, parent, false)
        return ViewHolder(
            itemView = view,
            projectDisplayName = projectDisplayName,
            onClick = onClick,
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(
        itemView: View,
        private val projectDisplayName: String,
        private val onClick: (ContextSource) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.iv_source_icon)
        private val title: TextView = itemView.findViewById(R.id.tv_source_title)
        /**
         * This is null until the first bind, so a click before then does nothing; rebinding a
         * recycled holder changes the click target.
         */
        private var boundSource: ContextSource? = null

        init {
            itemView.setOnClickListener {
                boundSource?.let(onClick)
            }
        }

        fun bind(source: ContextSource) {
            boundSource = source
            val presentation = presentationFor(source)
            icon.setImageResource(presentation.iconRes)
            // Only the project row passes the project name into its title, and middle ellipsis
            // keeps both ends of a long name visible. The ellipsis mode is set on every bind
            // because recycled holders keep the previous row's setting.
            if (source === ContextSource.PROJECT_FILES) {
                title.ellipsize = TextUtils.TruncateAt.MIDDLE
                title.text = itemView.context.getString(presentation.titleRes, projectDisplayName)
            } else {
                title.ellipsize = TextUtils.TruncateAt.END
                title.setText(presentation.titleRes)
            }
        }
    }
}
