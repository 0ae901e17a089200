/*
 * Renders a list of suggestion strings as a vertical stack of single-line TextViews inside the
 * inflated container and reports the tapped text through onSuggestClick. create inflates the
 * layout without attaching it to the parent, and bind rebuilds the children from scratch on every
 * call, so a recycled holder shows only the latest list.
 */
package com.bytedance.trae.conversation.querysuggest

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.trae.conversation.R

/**
 * 联想问题气泡 ViewHolder
 *
 * 用纯 TextView 渲染
 *
 * 点击后回调给外部
 */
class QuerySuggestViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val container: LinearLayout = itemView.findViewById(R.id.ll_query_suggest_container)

    /**
     * Read at tap time rather than at bind time, so it may be set before or after bind; taps do
     * nothing while it is null.
     */
    var onSuggestClick: ((String) -> Unit)? = null

    fun bind(suggestions: List<String>) {
        // 清除之前的内容
        container.removeAllViews()

        suggestions.forEachIndexed { index, text ->
            val textView = createSuggestTextView(hasTopMargin = index > 0)
            textView.text = text
            textView.setOnClickListener {
                onSuggestClick?.invoke(text)
            }
            container.addView(textView)
        }
    }

    private fun createSuggestTextView(hasTopMargin: Boolean): TextView {
        val context = container.context
        // Converts dp to pixels and truncates; at density 2.75 the 12dp values become 33px and 8dp
        // becomes 22px.
        val density = context.resources.displayMetrics.density
        val paddingH = (12 * density).toInt()
        val paddingV = (8 * density).toInt()
        val marginTop = (12 * density).toInt()

        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                if (hasTopMargin) {
                    topMargin = marginTop
                }
            }
            setBackgroundResource(R.drawable.trae_bg_query_suggest_item)
            setPadding(paddingH, paddingV, paddingH, paddingV)
            setTextColor(ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_text_text_default))
            textSize = 15f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            // 单行显示，超长省略
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    companion object {
        fun create(parent: ViewGroup): QuerySuggestViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.trae_item_query_suggest, parent, false)
            return QuerySuggestViewHolder(view)
        }
    }
}
