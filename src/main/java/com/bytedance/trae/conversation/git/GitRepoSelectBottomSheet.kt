/*
 * Shows the account's repositories in a picker sheet, and holds the view builder and adapter that
 * the branch picker reuses. Unlike the branch sheet, it fetches the list itself in the view
 * lifecycle's scope, so leaving the view cancels the request. Results map to rows, to an empty
 * hint, or to dismissal plus the auth callback, and a tap reports the repository and dismisses.
 * pickerSheetView stacks a title, a hidden empty text and a list; GitOptionAdapter binds any item
 * type through title, selection and click lambdas.
 */
package com.bytedance.trae.conversation.git

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.databinding.TraeItemGitRepoBinding
import com.bytedance.trae.conversation.network.GitRemoteRepository
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * Lists the account's cloud repositories with the current one checked; a tapped repository is
 * handed to [setOnRepoSelected]. A git provider that is not connected ends in [setOnAuthFailed].
 */
class GitRepoSelectBottomSheet : BottomSheetDialogFragment() {
    /**
     * Both listeners live only in memory; the arguments carry just the selected URL.
     */
    private var onRepoSelected: ((GitRepoItem) -> Unit)? = null
    private var onAuthFailed: (() -> Unit)? = null

    fun setOnRepoSelected(listener: (GitRepoItem) -> Unit) {
        onRepoSelected = listener
    }

    fun setOnAuthFailed(listener: () -> Unit) {
        onAuthFailed = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Selection is matched by repository URL, not by id.
        val selectedUrl = arguments?.getString(ARG_SELECTED_URL)
        val (root, list, empty) = pickerSheetView(this, MultilanguageR.string.trae_git_repo_select_title)
        val adapter = GitOptionAdapter<GitRepoItem>({ it.title }, { it.repoUrl == selectedUrl }) { repo ->
            onRepoSelected?.invoke(repo)
            dismissAllowingStateLoss()
        }
        list.adapter = adapter
        // Runs on each view creation, so a recreated view fetches again.
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = GitRemoteRepository.instance.listRepositories()) {
                is GitRemoteRepository.Result.Success -> {
                    val items = result.items.mapNotNull { repo ->
                        val url = repo.url?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                        // The id falls back to the URL, and the title falls back to the name, then
                        // the URL's display name, then the URL itself; fullName, or an empty
                        // string, is the third argument.
                        GitRepoItem(repo.id ?: url, repo.name ?: RepositoryUrlParser.displayName(url) ?: url, repo.fullName.orEmpty(), url, url == selectedUrl)
                    }
                    adapter.submit(items)
                    empty.setText(MultilanguageR.string.trae_git_repo_empty_hint)
                    empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
                GitRemoteRepository.Result.AuthFailed -> {
                    // The sheet closes first and only then tells the host, so no rows are listed.
                    dismissAllowingStateLoss()
                    onAuthFailed?.invoke()
                }
                GitRemoteRepository.Result.Failed -> {
                    // A failed fetch reuses the empty hint; no separate error text or retry is
                    // shown.
                    empty.setText(MultilanguageR.string.trae_git_repo_empty_hint)
                    empty.visibility = View.VISIBLE
                }
            }
        }
        return root
    }

    companion object {
        private const val ARG_SELECTED_URL = "selected_repo_url"

        fun newInstance(selected: GitRepoItem?) = GitRepoSelectBottomSheet().apply {
            arguments = bundleOf(ARG_SELECTED_URL to selected?.repoUrl)
        }
    }
}

/** A picker sheet's view: a title bar with a close action, a list and an empty-state text (hidden). */
internal fun pickerSheetView(sheet: BottomSheetDialogFragment, titleRes: Int): Triple<View, RecyclerView, TextView> {
    val context = sheet.requireContext()
    val title = TraeTitleBar(context).apply {
        setMode(TraeTitleBar.Mode.SHEET)
        setTitle(titleRes)
        setRightAction(TraeTitleBar.Action.CLOSE)
        setOnRightActionClickListener { sheet.dismissAllowingStateLoss() }
    }
    val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
    val empty = TextView(context).apply {
        visibility = View.GONE
        // 16dp converted to pixels, so a screen of density 3.0 gives 48 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // The empty text sits between the title and the list, so when shown it appears above any
        // rows.
        addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(empty, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    return Triple(root, list, empty)
}

/** Rows of a git picker: a radio that is on for the current item, and the item's title. */
internal class GitOptionAdapter<T>(
    private val title: (T) -> String,
    private val isSelected: (T) -> Boolean,
    private val onClick: (T) -> Unit,
) : RecyclerView.Adapter<GitOptionAdapter.Holder>() {
    /**
     * Every row uses the same repository-item layout, whatever T is.
     */
    class Holder(val binding: TraeItemGitRepoBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<T> = emptyList()

    fun submit(list: List<T>) {
        items = list
        /**
         * Redraws all rows on each submit; lists are replaced whole, never diffed.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TraeItemGitRepoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvTitle.text = title(item)
        // Selection is checked again at each bind, so the radio follows the sheet's fixed selected
        // id or URL.
        holder.binding.ivRadio.setImageResource(
            if (isSelected(item)) android.R.drawable.radiobutton_on_background else android.R.drawable.radiobutton_off_background,
        )
        // The listener captures this bind's item, so a reused holder reports the row it now shows.
        holder.binding.root.setOnClickListener { onClick(item) }
    }
}
