/*
 * Shows the installed plugins in a searchable sheet and hands a tapped one to the listener. The
 * shared setUp wires the title bar, search box and list, and re-runs the filter on every text
 * change; the sheet fills its plugin list from a fresh fetch and then re-sets the search text so
 * the filter runs again. A tap either passes the plugin on at once or first runs its connector's
 * authorization and passes on a copy marked authorized.
 */
package com.bytedance.trae.conversation.plugin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.databinding.BottomSheetPluginsBinding
import com.bytedance.trae.conversation.databinding.ItemConversationSkillBinding
import com.bytedance.trae.conversation.network.PluginItem
import com.bytedance.trae.conversation.plugin.authorization.PluginAuthorizationPresenter
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * The account's installed plugins, searchable by name. A tapped plugin is handed to
 * [setOnPluginSelected]; one whose connector is not authorized yet first runs the connector's
 * authorization and is handed on once it is granted.
 */
class PluginsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Set by the host before showing; without one, a tap on a ready plugin only closes the sheet.
     */
    private var onPluginSelected: ((PluginItem) -> Unit)? = null
    /**
     * Empty until the fetch in onCreateView finishes; the search filter reads this field at each
     * text change, so reassigning it is enough.
     */
    private var plugins: List<PluginItem> = emptyList()
    private val adapter = NameAdapter<PluginItem>({ it.displayName ?: it.name }, ::onPluginClick)

    fun setOnPluginSelected(listener: (PluginItem) -> Unit) {
        onPluginSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetPluginsBinding.inflate(inflater, container, false)
        binding.setUp(this, MultilanguageR.string.trae_attachment_plugins, MultilanguageR.string.trae_plugins_empty, adapter) { keyword ->
            plugins.filter { PluginSearchMatcher.matches(it, keyword) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // refresh always fetches anew instead of reading the cache; a failed fetch gives an
            // empty list.
            plugins = PluginListCache.refresh().orEmpty()
            // Assigning the text to itself fires doAfterTextChanged, so the new list is filtered
            // by whatever the user has already typed.
            binding.etSearch.text = binding.etSearch.text
        }
        return binding.root
    }

    private fun onPluginClick(plugin: PluginItem) {
        val provider = plugin.connectorProvider
        // No connector, or one already authorized: pass the plugin on and close.
        if (provider.isNullOrBlank() || plugin.connectorAuthorized) {
            onPluginSelected?.invoke(plugin)
            dismissAllowingStateLoss()
            return
        }
        // Read at tap time, so the authorization callback uses the listener that was set when the
        // plugin was tapped.
        val listener = onPluginSelected
        PluginAuthorizationPresenter.presentLarkFeishuAuthorization(requireActivity(), provider) {
            // Passed on as a copy marked authorized, since the tapped plugin object still says it
            // is not.
            listener?.invoke(plugin.copy(connectorAuthorized = true))
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance() = PluginsBottomSheet()
    }
}

/**
 * Fills a plugin/skill picker: its title and close action, and a list that shows what [filter]
 * gives for the search text (all items for none), or the empty state when that is nothing.
 */
internal fun <T> BottomSheetPluginsBinding.setUp(
    sheet: BottomSheetDialogFragment,
    titleRes: Int,
    emptyRes: Int,
    adapter: NameAdapter<T>,
    filter: (String) -> List<T>,
) {
    titleBar.setMode(TraeTitleBar.Mode.SHEET)
    titleBar.setTitle(titleRes)
    titleBar.setRightAction(TraeTitleBar.Action.CLOSE)
    titleBar.setOnRightActionClickListener { sheet.dismissAllowingStateLoss() }
    tvEmptyState.setText(emptyRes)
    recyclerView.layoutManager = LinearLayoutManager(root.context)
    recyclerView.adapter = adapter
    // Clearing the text fires the watcher below, which re-runs the filter with an empty keyword
    // and hides this button.
    ivSearchClear.setOnClickListener { etSearch.text = null }
    etSearch.doAfterTextChanged { text ->
        val keyword = text?.toString().orEmpty().trim()
        ivSearchClear.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
        val items = filter(keyword)
        adapter.submit(items)
        emptyStateContainer.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}

/** Rows that show an item's name; a tapped row is handed to [onClick]. */
internal class NameAdapter<T>(
    private val name: (T) -> String,
    private val onClick: (T) -> Unit,
) : RecyclerView.Adapter<NameAdapter.Holder>() {
    class Holder(val binding: ItemConversationSkillBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<T> = emptyList()

    /**
     * Replaces the whole list and rebinds every row; there is no diffing.
     */
    fun submit(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemConversationSkillBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvSkillName.text = name(item)
        // Set on each bind so a recycled row reports the item it now shows.
        holder.binding.root.setOnClickListener { onClick(item) }
    }
}
