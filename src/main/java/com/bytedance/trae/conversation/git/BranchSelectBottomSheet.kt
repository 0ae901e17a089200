/*
 * Shows a branch picker built from the shared picker view, fed by the activity-scoped
 * GitSelectionViewModel's branches LiveData rather than by a request of its own. The current
 * branch id travels in the fragment arguments. A tap calls the listener and then dismisses the
 * sheet. The empty hint appears only once a result has arrived and holds no branches.
 */
package com.bytedance.trae.conversation.git

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.bytedance.trae.conversation.network.GitRemoteRepository
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the branches of the repository chosen in the activity's [GitSelectionViewModel], with the
 * current branch checked; a tapped branch is handed to [setOnBranchSelected].
 */
class BranchSelectBottomSheet : BottomSheetDialogFragment() {
    /**
     * Held only in memory, not in arguments; a recreated sheet starts with null, and taps then
     * just dismiss.
     */
    private var onBranchSelected: ((BranchItem?) -> Unit)? = null

    fun setOnBranchSelected(listener: (BranchItem?) -> Unit) {
        onBranchSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val selectedId = arguments?.getString(ARG_SELECTED_BRANCH)
        val (root, list, empty) = pickerSheetView(this, MultilanguageR.string.trae_git_please_select_branch)
        val adapter = GitOptionAdapter<BranchItem>({ it.name }, { it.id == selectedId }) { branch ->
            onBranchSelected?.invoke(branch)
            dismissAllowingStateLoss()
        }
        list.adapter = adapter
        val git = ViewModelProvider(requireActivity())[GitSelectionViewModel::class.java]
        git.branches.observe(viewLifecycleOwner) { result ->
            val items = (result as? GitRemoteRepository.Result.Success)?.items.orEmpty()
            adapter.submit(items)
            empty.setText(MultilanguageR.string.trae_git_branch_empty_hint)
            // While loading, the value is null, so the hint stays hidden; a Failed or AuthFailed
            // result yields no items and shows it too.
            empty.visibility = if (result != null && items.isEmpty()) View.VISIBLE else View.GONE
        }
        return root
    }

    companion object {
        private const val ARG_SELECTED_BRANCH = "selected_branch"

        fun newInstance(selectedBranchId: String?) = BranchSelectBottomSheet().apply {
            arguments = bundleOf(ARG_SELECTED_BRANCH to selectedBranchId)
        }
    }
}
