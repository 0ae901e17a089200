/*
 * Builds a Material bottom sheet dialog that opens expanded, skips the collapsed state and holds a
 * child fragment stack in a container whose id each subclass picks. The root child fragment is
 * added only when the view is first created; a recreated sheet keeps the restored stack. Back
 * presses go to onBackPressed first and close the sheet only while dismissing is enabled. The
 * dismissEnabled flag is shared by back handling, setDismissEnabled and the gesture lock, so
 * dragging always comes back to what dismissing currently allows.
 */
package com.bytedance.trae.kmp.ui.container

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.bytedance.trae.kmp.ui.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that hosts a stack of child fragments (usually Compose content fragments) in
 * [fragmentContainerId], starting with [createRootFragment].
 */
abstract class TraeComposeBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * The child manager finds the root fragment by this id in onViewCreated, so it must stay the
     * same across recreation.
     */
    protected abstract val fragmentContainerId: Int

    /** True keeps the sheet as tall as its content; false opens it at full height. */
    protected open val shouldWrapContentHeight: Boolean = false

    /**
     * Read by the back callback and by onContentGestureEnded; only setDismissEnabled changes it.
     */
    private var dismissEnabled = true

    protected abstract fun createRootFragment(): Fragment

    /** Handles a back press inside the sheet; false lets the sheet close. */
    open fun onBackPressed(): Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        dialog.onBackPressedDispatcher.addCallback(this) {
            if (!onBackPressed() && dismissEnabled) {
                dismissSafely()
            }
        }
        // With collapsed skipped, a downward drag goes from expanded straight to hidden instead of
        // stopping at a peek height.
        dialog.behavior.skipCollapsed = true
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.trae_fragment_cmp_bottom_sheet, container, false)
        // The inflated container takes the subclass's id, so child transactions and
        // findFragmentById below use that id.
        view.findViewById<View>(R.id.trae_cmp_fragment_container).id = fragmentContainerId
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With saved state the child manager restores its own stack, so the root is added only on
        // a first start with an empty container; commitNow adds it synchronously, before
        // onViewCreated returns.
        if (savedInstanceState == null && childFragmentManager.findFragmentById(fragmentContainerId) == null) {
            childFragmentManager.beginTransaction()
                .replace(fragmentContainerId, createRootFragment())
                .commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // The view's parent is the sheet's container; setting its height to MATCH_PARENT makes the
        // sheet fill the window, and safe calls make this do nothing while there is no view or
        // parent.
        if (!shouldWrapContentHeight) {
            (view?.parent as? View)?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /** Dismisses now when the state allows a commit, otherwise without keeping state. */
    fun dismissSafely() {
        // Returns early once detached, so late calls from callbacks never touch the fragment
        // manager.
        if (!isAdded) return
        // When the parent manager can't commit safely, dismissAllowingStateLoss still closes the
        // sheet but the removal is not kept in saved state.
        if (parentFragmentManager.canCommitSafely()) dismiss() else dismissAllowingStateLoss()
    }

    /** While disabled, neither back, a tap outside nor a drag closes the sheet. */
    fun setDismissEnabled(enabled: Boolean) {
        dismissEnabled = enabled
        // isCancelable covers back and outside taps at dialog level; the behaviour flags below
        // stop swipe-to-hide and dragging.
        isCancelable = enabled
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            isHideable = enabled
            isDraggable = enabled
        }
    }

    /** A content gesture began; [lockSheet] keeps the sheet from dragging along with it. */
    fun onContentGestureStarted(lockSheet: Boolean) {
        // With lockSheet false nothing changes, so the sheet may still be dragged during the
        // gesture.
        if (lockSheet) {
            (dialog as? BottomSheetDialog)?.behavior?.isDraggable = false
        }
    }

    /**
     * Restores dragging to dismissEnabled rather than to true, so a sheet disabled by
     * setDismissEnabled stays fixed after the gesture.
     */
    fun onContentGestureEnded() {
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = dismissEnabled
    }

    /** Content was shown or hidden; the sheet looks for its scrolling child again on layout. */
    fun onContentVisibilityChanged() {
        // Only asks for a new layout pass; nothing is measured here directly.
        view?.requestLayout()
    }
}
