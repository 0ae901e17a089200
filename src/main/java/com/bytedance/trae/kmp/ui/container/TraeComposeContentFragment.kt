/*
 * Hosts subclass-supplied Compose content in a fragment whose inflated layout pairs a TraeTitleBar
 * with a ComposeView. onViewCreated configures the title bar from the container and the resolved
 * system navigation, then sets the Compose content inside TraeDesignTheme. When the container is
 * Sheet and the parent fragment is a TraeComposeBottomSheetFragment, the content reports gesture
 * start and end to that sheet. It also keeps the host view's nested scrolling enabled only while
 * the fragment is visible. The host view is shared through nestedScrollHostView, which
 * composition, onHiddenChanged and onDestroyView all update.
 */
package com.bytedance.trae.kmp.ui.container

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.fragment.app.Fragment
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.ui.R
import com.bytedance.trae.kmp.ui.chrome.TraeChromeSpec
import com.bytedance.trae.kmp.ui.chrome.TraeChromeTitle
import com.bytedance.trae.kmp.ui.chrome.TraeContainer
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import com.bytedance.trae.kmp.ui.chrome.TraeSystemNavigationAction
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/**
 * Subclasses must supply titleResId, container and RenderContent; view creation is final, so they
 * extend it only through onComposeViewCreated and the open properties.
 */
abstract class TraeComposeContentFragment : Fragment() {

    protected abstract val titleResId: Int
    protected abstract val container: TraeContainer

    protected open val navigationLevel: TraeNavigationLevel
        get() = TraeNavigationLevel.Root

    protected open val rightAction: TraeTitleBar.Action
        get() = TraeTitleBar.Action.NONE

    protected open val composeViewId: Int
        get() = View.NO_ID

    protected open val wrapContentHeight: Boolean
        get() = false

    protected open val lockSheetForAllContentGestures: Boolean
        get() = false

    /**
     * Calls getString, so it needs an attached context; each read builds a new spec.
     */
    protected open val chromeSpec: TraeChromeSpec
        get() = TraeChromeSpec(
            title = TraeChromeTitle.Plain(TraeUiText.Literal(getString(titleResId))),
            container = container,
            level = navigationLevel,
        )

    /**
     * The ComposeView's host view, taken from LocalView during composition; it is set only for
     * sheets with a bottom-sheet parent and cleared on dispose or onDestroyView.
     */
    private var nestedScrollHostView: View? = null

    @Composable
    protected abstract fun RenderContent()

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.trae_fragment_cmp_content,
            container,
            false,
        )
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (wrapContentHeight) {
            // If the root has no layout params yet, apply never runs and the params stay null.
            view.layoutParams = view.layoutParams?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        val titleBar = view.findViewById<TraeTitleBar>(R.id.trae_cmp_title_bar)
        // Read once into a local so the getter does not rebuild the spec for each use below.
        val chromeSpec = chromeSpec
        val systemNavigation = chromeSpec.resolvedSystemNavigation
        titleBar.setMode(
            if (this.container == TraeContainer.Sheet) {
                TraeTitleBar.Mode.SHEET
            } else {
                TraeTitleBar.Mode.PAGE
            },
        )
        // The bar text comes from titleResId, not from chromeSpec.title, so overriding
        // chromeSpec's title does not change it.
        titleBar.setTitle(titleResId)
        titleBar.setLeftAction(
            if (systemNavigation.leading == TraeSystemNavigationAction.Back) {
                TraeTitleBar.Action.BACK
            } else {
                TraeTitleBar.Action.NONE
            },
        )
        // A custom rightAction takes precedence; for example, NONE with a trailing Close shows
        // CLOSE, while SHARE with Close still shows SHARE.
        titleBar.setRightAction(
            if (rightAction != TraeTitleBar.Action.NONE) {
                rightAction
            } else if (systemNavigation.trailing == TraeSystemNavigationAction.Close) {
                TraeTitleBar.Action.CLOSE
            } else {
                TraeTitleBar.Action.NONE
            },
        )
        titleBar.setOnLeftActionClickListener {
            if (systemNavigation.leading == TraeSystemNavigationAction.Back) {
                onBackAction()
            }
        }
        // onCloseAction runs only when the bar is actually showing CLOSE, so clicks on a custom
        // right action never reach it here.
        titleBar.setOnRightActionClickListener {
            if (
                systemNavigation.trailing == TraeSystemNavigationAction.Close &&
                rightAction == TraeTitleBar.Action.NONE
            ) {
                onCloseAction()
            }
        }

        val composeView = view.findViewById<ComposeView>(R.id.trae_cmp_content)
        if (composeViewId != View.NO_ID) {
            composeView.id = composeViewId
        }
        if (wrapContentHeight) {
            // The cast assumes the layout places the ComposeView in a LinearLayout; weight 0 stops
            // it from stretching to fill leftover space.
            val layoutParams = composeView.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.weight = 0f
            composeView.layoutParams = layoutParams
        }
        // A distinct saveable tag, for example "MyFragment_" plus the nanosecond clock, keeps two
        // instances of the same class from sharing restored Compose state.
        composeView.setSaveFromParentEnabled(false)
        composeView.setTag(
            androidx.compose.ui.R.id.compose_view_saveable_id_tag,
            "${javaClass.simpleName}_${SystemClock.elapsedRealtimeNanos()}",
        )
        // The composition lives as long as the view tree's lifecycle, not the fragment's.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        composeView.setContent {
            TraeDesignTheme {
                val nestedScrollHost = LocalView.current
                val parentSheet = parentFragment as? TraeComposeBottomSheetFragment
                if (this@TraeComposeContentFragment.container == TraeContainer.Sheet && parentSheet != null) {
                    // This is keyed on the host view and the sheet, so it reruns and re-registers
                    // if either changes.
                    DisposableEffect(nestedScrollHost, parentSheet) {
                        nestedScrollHostView = nestedScrollHost
                        updateNestedScrollHost()
                        onDispose {
                            nestedScrollHost.isNestedScrollingEnabled = false
                            // The field is cleared only if it still points at this host, so a
                            // newer host set by a later effect is not lost.
                            if (nestedScrollHostView === nestedScrollHost) {
                                nestedScrollHostView = null
                            }
                            parentSheet.onContentVisibilityChanged()
                        }
                    }
                }
                // Tells the sheet when a content gesture starts and when all pointers are released.
                val gestureModifier = if (this@TraeComposeContentFragment.container == TraeContainer.Sheet && parentSheet != null) {
                    Modifier.pointerInput(nestedScrollHost, parentSheet) {
                        awaitEachGesture {
                            // requireUnconsumed = false lets the sheet see touches that child
                            // scrollables have already consumed.
                            awaitFirstDown(requireUnconsumed = false)
                            // true when locking is forced or the content can still scroll up (it
                            // is not at the top); for example, a list scrolled halfway down
                            // reports true.
                            parentSheet.onContentGestureStarted(
                                lockSheetForAllContentGestures ||
                                    nestedScrollHost.canScrollVertically(-1),
                            )
                            // finally makes sure onContentGestureEnded runs even when the gesture
                            // coroutine is cancelled mid-press.
                            try {
                                do {
                                    val event = awaitPointerEvent()
                                } while (event.changes.any { it.pressed })
                            } finally {
                                parentSheet.onContentGestureEnded()
                            }
                        }
                    }
                } else {
                    Modifier
                }
                Box(
                    modifier = Modifier
                        .then(
                            if (wrapContentHeight) {
                                Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            } else {
                                Modifier.fillMaxSize()
                            },
                        )
                        .background(TraeTheme.colors.bgBgBaseSecondary)
                        .nestedScroll(rememberNestedScrollInteropConnection())
                        .then(gestureModifier),
                    contentAlignment = Alignment.TopStart,
                ) {
                    RenderContent()
                }
            }
        }
        // Runs after setContent, so subclasses can find the ComposeView and the title bar here.
        onComposeViewCreated(view, savedInstanceState)
    }

    protected open fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) = Unit

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing toggle nested scrolling so a hidden fragment does not drive the
        // sheet.
        updateNestedScrollHost()
    }

    override fun onDestroyView() {
        // Clears the host here as well, because composition disposal can come after the view is
        // gone.
        nestedScrollHostView?.isNestedScrollingEnabled = false
        nestedScrollHostView = null
        (parentFragment as? TraeComposeBottomSheetFragment)?.let { parentSheet ->
            parentSheet.onContentGestureEnded()
            parentSheet.onContentVisibilityChanged()
        }
        super.onDestroyView()
    }

    private fun updateNestedScrollHost() {
        // Nested scrolling stays on only while the fragment is not hidden; the parent sheet is
        // then told to re-check visibility.
        nestedScrollHostView?.isNestedScrollingEnabled = !isHidden
        (parentFragment as? TraeComposeBottomSheetFragment)
            ?.onContentVisibilityChanged()
    }

    protected open fun onBackAction() {
        // Pops only when canCommitSafely() holds; otherwise the back press does nothing.
        parentFragmentManager.takeIf { it.canCommitSafely() }?.popBackStack()
    }

    /**
     * Empty by default; subclasses override it to handle CLOSE.
     */
    protected open fun onCloseAction() = Unit
}
