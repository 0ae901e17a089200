/*
 * Shows the home task list in a RecyclerView and connects its header, search, account avatar and
 * shortcuts to a TaskViewModel shared with the host activity. onViewCreated binds the views first.
 * While the view is at least STARTED, it runs collectors that render the list content, the filter,
 * refresh, toasts, search mode and the account. It then asks the view model to load tasks. A
 * tapped conversation row is resolved through the view model before the chat screen opens, and an
 * automation row opens its detail. Group headers toggle or quick-create, and the bottom sheets are
 * extension functions on this class.
 */
package com.bytedance.trae.home.solo.task

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.R
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.automation.AutomationActivity
import com.bytedance.trae.kmp.home.automation.navigationTarget
import com.bytedance.trae.kmp.home.setting.CmpAccountSettingsBottomSheet
import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.account.model.homePresentation
import com.facebook.drawee.view.SimpleDraweeView
import com.bytedance.trae.kmp.home.myspace.CmpMySpaceFragment
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch

/** The home screen's task list: conversations and automations of the signed-in account. */
class TaskFragment : Fragment() {

    /**
     * activityViewModels scopes the view model to the host activity, so filter, search and list
     * state outlive this fragment's view and are shared with the activity's other fragments.
     */
    internal val viewModel: TaskViewModel by activityViewModels()

    /**
     * The adapter is created with the fragment, not the view, so the same instance is attached to
     * each new RecyclerView.
     */
    internal val adapter = TaskListAdapter()
    /**
     * This field and taskShortcutsAppBar are nulled in onDestroyView, so the fragment holds no
     * views after its view is gone.
     */
    internal var swipeRefresh: SwipeRefreshLayout? = null
    internal var taskShortcutsAppBar: AppBarLayout? = null
    internal var topListItemKey: String? = null
    /**
     * The context menu sets this to a task's id just before pinning it, which marks the one
     * top-of-list change that should not scroll the list.
     */
    internal var suppressNextTopChangedScrollTaskId: String? = null
    internal var shouldScrollToTop = false
    /**
     * This flag lives on the fragment rather than the view, so the first-content report fires once
     * per fragment even when the view is recreated.
     */
    private var stableContentTracked = false

    /** One rendered snapshot of the list and the views around it. */
    data class TaskContentState(
        val items: List<TaskListItem>,
        val selectedView: TaskListViewMode,
        val selectedFilter: FilterOption,
        val hasError: Boolean,
        val isContentReady: Boolean,
        val isSearchMode: Boolean,
        val isViewModeMemoryHit: Boolean,
        val trackingGroups: List<TaskProjectGroup>,
        val trackingTaskCounts: TaskListTrackingTaskCounts,
        val query: String,
        val searchResults: List<TaskModel>,
        val isSearchLoading: Boolean,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_tasks)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            // Pull-to-refresh and the retry button both force a reload, unlike the plain load used
            // at startup.
            setOnRefreshListener { viewModel.forceLoadTasks() }
        }
        taskShortcutsAppBar = view.findViewById(R.id.app_bar_task_shortcuts)
        view.findViewById<View>(R.id.btn_retry_network).setOnClickListener { viewModel.forceLoadTasks() }
        view.findViewById<View>(R.id.ll_title_filter).setOnClickListener { showFilterDialog() }
        view.findViewById<View>(R.id.layout_task_view_mode).setOnClickListener { showViewModeDialog() }
        view.findViewById<View>(R.id.fl_avatar_container).setOnClickListener { CmpAccountSettingsBottomSheet.show(parentFragmentManager) }
        view.findViewById<View>(R.id.btn_task_my_space_entry).setOnClickListener { openMySpace() }
        // The shortcuts bar: a new task opens the chat screen on a blank conversation; Automations opens their list.
        view.findViewById<View>(R.id.fab_add).setOnClickListener { startActivity(chatIntent()) }
        view.findViewById<View>(R.id.layout_task_automation_entry).setOnClickListener {
            startActivity(AutomationActivity.listIntent(requireContext()))
        }
        bindSearch(view)

        val emptyStateView = view.findViewById<View>(R.id.layout_empty_state)
        val searchLoadingView = view.findViewById<View>(R.id.layout_task_search_loading)
        val searchEmptyView = view.findViewById<View>(R.id.layout_task_search_empty_state)
        val searchEmptyText = view.findViewById<TextView>(R.id.tv_task_search_empty_text)
        val networkErrorView = view.findViewById<View>(R.id.layout_network_error)
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels every collector when the view stops and launches them
            // again on start, so nothing renders into a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    taskViewModelCollector(recyclerView, emptyStateView, searchLoadingView, searchEmptyView, searchEmptyText, networkErrorView)
                }
                launch { observeSelectedFilter() }
                launch { observeRefreshState() }
                launch { observeToastMessages() }
                launch { searchModeCollector() }
                launch { viewModel.accountWithUnread.collect { renderAccount(view, it) } }
            }
        }
        /**
         * This runs on each view creation, including when a pop back from My Space recreates the
         * view.
         */
        viewModel.loadTasks()
    }

    override fun onDestroyView() {
        swipeRefresh = null
        taskShortcutsAppBar = null
        super.onDestroyView()
    }

    private fun bindSearch(view: View) {
        val input = view.findViewById<EditText>(R.id.et_task_search)
        view.findViewById<View>(R.id.btn_task_search_entry).setOnClickListener { viewModel.setSearchMode(true) }
        view.findViewById<View>(R.id.btn_task_search_exit).setOnClickListener { viewModel.setSearchMode(false) }
        // Clearing goes through the text watcher, which then sends the empty query to the view
        // model.
        view.findViewById<View>(R.id.btn_task_search_clear).setOnClickListener { input.setText("") }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The view model is updated only when its query differs from the input.
                // renderSearchHeader writes the query into the input only on a mismatch too, so
                // the two never echo each other.
                if (viewModel.searchQuery.value != s.toString()) viewModel.updateSearchQuery(s.toString())
            }
        })
    }

    /** The "mine" tab: My Space takes the task list's place in the home container; back returns to the list. */
    private fun openMySpace() {
        // replace destroys this fragment's view but keeps the transaction on the back stack, so
        // back restores the list and runs onViewCreated again.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, CmpMySpaceFragment())
            .addToBackStack(null)
            .commit()
    }

    /** The title bar's avatar of the signed-in account, and the dot for a public-cloud account's unread messages. */
    private fun renderAccount(view: View, pair: Pair<AccountSessionState, Int>) {
        val (state, unreadCount) = pair
        view.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(state.homePresentation().avatarUrl)
        // Only an Active session can be public-cloud, and any other state hides the dot. For
        // example, an Active public-cloud account with 3 unread shows the dot, and with 0 it hides
        // it.
        val isPublicCloud = (state as? AccountSessionState.Active)?.account?.scopeKey?.accountKind == AccountKind.PublicCloud
        view.findViewById<View>(R.id.v_unread_dot).isVisible = isPublicCloud && unreadCount > 0
    }

    internal fun setTaskTitle(title: String) {
        view?.findViewById<TextView>(R.id.tv_title)?.text = title
    }

    /**
     * A device with no name falls back to its cliId, so Device("c1") is titled "c1".
     */
    internal fun titleForFilter(option: FilterOption): String = when (option) {
        FilterOption.All -> getString(R.string.solo_task_title)
        FilterOption.Cloud -> getString(R.string.solo_filter_cloud)
        is FilterOption.Device -> option.name ?: option.cliId
    }

    /** The search header replaces the title row while searching; the input shows the query. */
    internal fun renderSearchHeader(view: View, searchMode: Boolean, query: String) {
        view.findViewById<View>(R.id.layout_task_fixed_header).isVisible = !searchMode
        view.findViewById<View>(R.id.layout_task_search_header).isVisible = searchMode
        val input = view.findViewById<EditText>(R.id.et_task_search)
        // The text is set only on a mismatch, so a render does not reset the cursor or fire the
        // text watcher again.
        if (input.text.toString() != query) input.setText(query)
        view.findViewById<View>(R.id.btn_task_search_clear).isVisible = query.isNotEmpty()
    }

    internal fun renderTaskListViewMode(view: View, mode: TaskListViewMode) {
        view.findViewById<TextView>(R.id.tv_task_view_mode).setText(
            if (mode == TaskListViewMode.PROJECT) R.string.solo_project_view else R.string.solo_task_view,
        )
    }

    internal fun setTaskListItemAnimationsSuppressed(recyclerView: RecyclerView?, suppressed: Boolean) {
        recyclerView ?: return
        // A null animator turns off item animations. Restoring installs a DefaultItemAnimator only
        // when none is set, so an existing animator stays in place.
        if (suppressed) {
            recyclerView.itemAnimator = null
        } else if (recyclerView.itemAnimator == null) {
            recyclerView.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        }
    }

    /** Which of the list, the empty state, the search states and the error banner show. */
    internal fun renderTaskContent(
        state: TaskContentState,
        recyclerView: RecyclerView?,
        emptyStateView: View,
        searchLoadingView: View,
        searchEmptyView: View,
        searchEmptyText: TextView,
        networkErrorView: View,
    ) {
        // A blank query such as "  " in search mode does not count as searching, so neither the
        // search loading view nor the search empty view shows.
        val searching = state.isSearchMode && state.query.isNotBlank()
        // The network banner stays hidden in search mode even when hasError is true.
        networkErrorView.isVisible = state.hasError && !state.isSearchMode
        searchLoadingView.isVisible = searching && state.isSearchLoading
        val searchEmpty = searching && !state.isSearchLoading && state.searchResults.isEmpty()
        searchEmptyView.isVisible = searchEmpty
        if (searchEmpty) searchEmptyText.text = getString(R.string.solo_task_search_empty_format, state.query)
        // The empty state needs ready content, no error, no items and no search mode, so a list
        // that is still loading never shows it.
        emptyStateView.isVisible = !state.isSearchMode && state.isContentReady && !state.hasError && state.items.isEmpty()
        // The list shows whenever it has items, whatever the search mode or error.
        recyclerView?.isVisible = state.items.isNotEmpty()
    }

    /** Opens a conversation row in the chat screen, after the task domain has prepared it; an automation row opens its detail. */
    internal fun openTask(task: TaskModel) {
        if (task.isAutomation) {
            val target = task.definition?.navigationTarget() ?: return
            // An automation with no definition or navigation target opens nothing, and a null
            // detail intent starts nothing.
            AutomationTaskDetailNavigation.detailIntent(requireContext(), target.taskId, taskSource = target.source, cliId = target.cliId, target = target)
                ?.let(::startActivity)
            return
        }
        // The callback can arrive after the fragment is detached; the isAdded check keeps
        // chatIntent's requireContext from throwing.
        viewModel.resolveConversationById(task.id) { conversation ->
            if (conversation == null || !isAdded) return@resolveConversationById
            val intent = chatIntent()
            // Remote conversations keep their environment; the others take their resolved CLI type.
            if (conversation.environment != CliType.REMOTE.value) {
                // The environment is changed on the resolved conversation before it goes into the
                // intent, so the chat screen receives the resolved value.
                conversation.environment = TaskConversationCliTypeResolver.resolve(conversation.cliType, null)
            }
            startActivity(intent.putExtra("extra_conversation", conversation))
        }
    }

    /**
     * Headers are prefixed with their kind, so a pinned group and a project group that share a
     * groupToken get different keys.
     */
    internal fun listIdentityKey(item: TaskListItem): String = when (item) {
        is TaskListItem.TaskRow -> item.task.identity
        is TaskListItem.PinnedHeader -> "pinned:${item.group.groupToken}"
        is TaskListItem.ProjectHeader -> "project:${item.group.groupToken}"
    }

    internal fun trackStableContentIfNeeded(state: TaskContentState) {
        // The report fires only the first time ready content shows outside search mode; every
        // later state returns early.
        if (stableContentTracked || !state.isContentReady || state.isSearchMode) return
        stableContentTracked = true
        AppInitReporter.reportAppFeedShow()
        com.bytedance.trae.utils.logger.FLogger.i(
            "TaskFragment",
            "task list shown: ${state.trackingTaskCounts.total} tasks (ide ${state.trackingTaskCounts.ide}, " +
                "local ${state.trackingTaskCounts.local}, remote ${state.trackingTaskCounts.remote})",
        )
    }

    private fun groupTitle(group: TaskProjectGroup): String = TaskProjectGroupTitleResolver.resolve(
        group = group,
        pinnedTitle = getString(R.string.solo_task_pinned_group),
        cloudTitle = getString(R.string.solo_task_project_group_cloud),
        defaultFolderTitle = getString(R.string.solo_task_default_folder),
        traeWorkTitle = getString(R.string.solo_task_project_group_trae_work),
        traeTitle = getString(R.string.solo_task_project_group_trae_code),
    )

    /** A group header shows its title and count; a tap expands or collapses the group. */
    private fun bindGroupHeader(view: View, group: TaskProjectGroup) {
        // The header shows the title followed by the count, so a group titled "Docs" with 4 tasks
        // reads "Docs (4)".
        view.findViewById<TextView>(R.id.tv_task_project_group_title).text = "${groupTitle(group)} (${group.taskCount})"
        // The chevron sits at 0 degrees when the group is expanded and turns -90 degrees when it
        // is collapsed.
        view.findViewById<View>(R.id.iv_task_project_group_chevron).rotation = if (group.isExpanded) 0f else -90f
        // Listeners are set again on every bind because holders are reused for other groups.
        view.setOnClickListener { viewModel.toggleGroup(group) }
        view.findViewById<View>(R.id.btn_task_project_quick_create).apply {
            isVisible = group.canQuickCreate
            setOnClickListener { quickCreate(group) }
        }
    }

    /** A new task in a project: the chat screen opens on the group's latest conversation or its project context. */
    private fun quickCreate(group: TaskProjectGroup) {
        val intent = chatIntent()
        // A null plan opens nothing. An Inherited plan passes a conversation, and a Context plan
        // passes the project context under its own extra.
        when (val plan = viewModel.quickCreatePlan(group) ?: return) {
            is TaskProjectQuickCreateLaunchPlan.Inherited -> intent.putExtra("extra_conversation", plan.conversation)
            is TaskProjectQuickCreateLaunchPlan.Context -> intent.putExtra(EXTRA_PROJECT_QUICK_CREATE_CONTEXT, plan.context)
        }
        startActivity(intent)
    }

    /** The chat screen as the task list opens it; without a conversation it starts a new one. */
    private fun chatIntent(): Intent =
        Intent().setClassName(requireContext(), CONVERSATION_ACTIVITY).putExtra("extra_enter_from", "task_list")

    /** Rows and group headers of the task list. */
    inner class TaskListAdapter : ListAdapter<TaskListItem, RecyclerView.ViewHolder>(DIFF) {
        // The layout id doubles as the view type, so onCreateViewHolder inflates viewType
        // directly; every item that is not a task row uses the header layout.
        override fun getItemViewType(position: Int): Int =
            if (getItem(position) is TaskListItem.TaskRow) R.layout.item_task else R.layout.item_task_project_header

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The holder keeps no view references, so each bind looks the views up again and
            // replaces the previous item's listeners.
            val view = holder.itemView
            when (val item = getItem(position)) {
                is TaskListItem.TaskRow -> {
                    view.findViewById<TextView>(R.id.tv_title).text = item.task.title
                    // Only the first ten characters of updatedAt are shown; a shorter string is
                    // shown whole.
                    view.findViewById<TextView>(R.id.tv_time).text = item.task.updatedAt.take(10)
                    view.findViewById<ImageView>(R.id.iv_pin).isVisible = item.showPinnedIcon
                    view.findViewById<View>(R.id.v_task_divider).isVisible = item.showDivider
                    view.setOnClickListener { openTask(item.task) }
                    view.setOnLongClickListener {
                        showContextMenu(item.task)
                        // Returning true consumes the long press, so the row's click does not fire
                        // as well.
                        true
                    }
                }
                is TaskListItem.PinnedHeader -> bindGroupHeader(view, item.group)
                is TaskListItem.ProjectHeader -> bindGroupHeader(view, item.group)
            }
        }
    }

    /**
     * The chat activity is named by a string with no compile-time reference, so renaming that
     * class breaks opening chats only at runtime.
     */
    private companion object {
        /** The chat screen (conversation module). */
        const val CONVERSATION_ACTIVITY = "com.bytedance.trae.conversation.ConversationActivity"
        const val EXTRA_PROJECT_QUICK_CREATE_CONTEXT = "extra_project_quick_create_context"

        val DIFF = object : DiffUtil.ItemCallback<TaskListItem>() {
            // Two items match only when both their class and their key agree, which keeps a pinned
            // header and a project header with the same groupToken apart.
            override fun areItemsTheSame(oldItem: TaskListItem, newItem: TaskListItem): Boolean =
                oldItem::class == newItem::class && key(oldItem) == key(newItem)

            // Content equality relies on the items' equals, so a row rebinds whenever equals
            // reports a difference.
            override fun areContentsTheSame(oldItem: TaskListItem, newItem: TaskListItem): Boolean = oldItem == newItem

            private fun key(item: TaskListItem): String = when (item) {
                is TaskListItem.TaskRow -> item.task.identity
                is TaskListItem.PinnedHeader -> item.group.groupToken
                is TaskListItem.ProjectHeader -> item.group.groupToken
            }
        }
    }
}
