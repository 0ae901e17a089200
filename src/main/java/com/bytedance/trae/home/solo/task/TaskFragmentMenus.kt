/*
 * Extension functions on TaskFragment that build its three bottom sheets: the source filter, the
 * list layout and a row's long-press menu. Each sheet inflates its content, checks the current
 * choice and dismisses itself when an option is picked. The pick then goes to the fragment's view
 * model. Rename and delete open a confirm dialog first, and the view model acts only on confirm.
 */
package com.bytedance.trae.home.solo.task

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.trae.common.widget.CustomConfirmDialog
import com.bytedance.trae.home.R
import com.bytedance.trae.home.databinding.DialogTaskViewModeBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The source filter sheet: all tasks, the cloud's, or one device's; the chosen one is checked. */
internal fun TaskFragment.showFilterDialog() {
    val context = requireContext()
    val content = LayoutInflater.from(context).inflate(R.layout.dialog_task_filter, null)
    val dialog = BottomSheetDialog(context)
    // The current filter is read once when the sheet opens, so the checks do not follow later
    // changes while it is showing.
    val selected = viewModel.selectedFilter.value
    fun choose(option: FilterOption) {
        viewModel.selectFilter(option)
        dialog.dismiss()
    }
    // INVISIBLE rather than GONE keeps the check mark's space, so the row texts stay aligned.
    content.findViewById<View>(R.id.iv_check_all).visibility = if (selected == FilterOption.All) View.VISIBLE else View.INVISIBLE
    content.findViewById<View>(R.id.iv_check_cloud).visibility = if (selected == FilterOption.Cloud) View.VISIBLE else View.INVISIBLE
    content.findViewById<View>(R.id.item_all).setOnClickListener { choose(FilterOption.All) }
    content.findViewById<View>(R.id.item_cloud).setOnClickListener { choose(FilterOption.Cloud) }
    val devices = content.findViewById<LinearLayout>(R.id.ll_device_container)
    // Device rows are built fresh each time the sheet opens, from the view model's current device
    // filters.
    for (device in viewModel.deviceFilters()) {
        val row = LayoutInflater.from(context).inflate(R.layout.item_filter_device, devices, false)
        row.findViewById<TextView>(R.id.tv_device_name).text = device.name ?: device.cliId
        row.findViewById<View>(R.id.iv_check_device).visibility =
            if ((selected as? FilterOption.Device)?.cliId == device.cliId) View.VISIBLE else View.INVISIBLE
        // Picking a row selects that exact FilterOption.Device value, name included.
        row.setOnClickListener { choose(device) }
        devices.addView(row)
    }
    dialog.setContentView(content)
    dialog.show()
}

/** The layout sheet: a flat task list or tasks grouped by project. */
internal fun TaskFragment.showViewModeDialog() {
    val binding = DialogTaskViewModeBinding.inflate(LayoutInflater.from(requireContext()))
    val dialog = BottomSheetDialog(requireContext())
    // As in the filter sheet, the checks show the mode that was current when the sheet opened.
    val current = viewModel.taskListUiState.value.selectedView
    binding.ivTaskViewCheck.visibility = if (current == TaskListViewMode.TASK) View.VISIBLE else View.INVISIBLE
    binding.ivProjectViewCheck.visibility = if (current == TaskListViewMode.PROJECT) View.VISIBLE else View.INVISIBLE
    binding.itemTaskView.setOnClickListener {
        viewModel.selectViewMode(TaskListViewMode.TASK)
        dialog.dismiss()
    }
    binding.itemProjectView.setOnClickListener {
        viewModel.selectViewMode(TaskListViewMode.PROJECT)
        dialog.dismiss()
    }
    dialog.setContentView(binding.root)
    dialog.show()
}

/** A row's long-press menu: pin or unpin, and for conversations rename and delete. */
internal fun TaskFragment.showContextMenu(task: TaskModel) {
    val context = requireContext()
    val content = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_context_menu, null)
    val dialog = BottomSheetDialog(context)
    content.findViewById<TextView>(R.id.menu_pin).apply {
        setText(if (task.isPinned) R.string.solo_context_menu_unpin else R.string.solo_context_menu_pin)
        setOnClickListener {
            // Each action dismisses the sheet first, before any change or follow-up dialog.
            dialog.dismiss()
            // The row moves to the top when pinned; that move scrolls nothing.
            if (!task.isPinned) suppressNextTopChangedScrollTaskId = task.id
            // Only pinning records the id, and unpinning leaves any earlier value. setPinned gets
            // the flipped state.
            viewModel.setPinned(task, !task.isPinned)
        }
    }
    content.findViewById<View>(R.id.menu_rename).apply {
        visibility = if (task.isAutomation) View.GONE else View.VISIBLE
        setOnClickListener {
            dialog.dismiss()
            // The new title is trimmed and must be non-empty and different from the old one. For
            // example, "  Notes " on a task titled "Notes" trims to "Notes" and renames nothing,
            // and a null result also does nothing.
            CustomConfirmDialog.rename(
                context,
                title = getString(R.string.solo_dialog_rename_title),
                initialValue = task.title,
                placeholder = null,
                cancelText = getString(R.string.solo_dialog_btn_cancel),
                confirmText = getString(R.string.solo_dialog_btn_confirm),
            ) { title -> title?.trim()?.takeIf { it.isNotEmpty() && it != task.title }?.let { viewModel.renameTask(task, it) } }.show()
        }
    }
    content.findViewById<View>(R.id.menu_delete).apply {
        visibility = if (task.isAutomation) View.GONE else View.VISIBLE
        setOnClickListener {
            dialog.dismiss()
            // The task is deleted only from the confirm action; cancel leaves it in place.
            CustomConfirmDialog.delete(
                context,
                title = getString(R.string.solo_dialog_delete_title),
                message = getString(R.string.solo_dialog_delete_message),
                cancelLabel = getString(R.string.solo_dialog_btn_cancel),
                confirmLabel = getString(R.string.solo_dialog_btn_delete),
            ) { viewModel.deleteTask(task) }.show()
        }
    }
    dialog.setContentView(content)
    dialog.show()
}
