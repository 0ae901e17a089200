/*
 * Shows a TraeNativeMenu as a Compose context menu in an Android PopupWindow anchored to a view.
 * The ComposeView is built first, borrowing the anchor's view-tree owners and flattening the
 * sections into one item list, and init then wraps it in the PopupWindow. The popup closes through
 * dismiss, an outside touch, or any item click.
 */
package com.bytedance.trae.kmp.ui.menu

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.bytedance.trae.kmp.ui.components.TraeContextMenuItem
import com.bytedance.trae.kmp.ui.components.TraeContextMenuShadowPadding
import com.bytedance.trae.kmp.ui.components.TraeContextMenuSurface
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlin.math.roundToInt

class TraeNativeMenuPopup(
    private val anchor: View,
    menu: TraeNativeMenu,
    menuWidth: Dp = 200.dp,
    itemHeight: Dp = 44.dp,
    verticalPadding: Dp = 8.dp,
    iconTextGap: Dp = 13.dp,
    showDividers: Boolean = false,
    private val shadowPadding: TraeContextMenuShadowPadding =
        TraeContextMenuShadowPadding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
) {
    private val contentView = ComposeView(anchor.context).apply {
        // The popup window's root has no view-tree owners, so the anchor's owners are copied here
        // for the composables to find.
        setViewTreeLifecycleOwner(anchor.findViewTreeLifecycleOwner())
        setViewTreeViewModelStoreOwner(anchor.findViewTreeViewModelStoreOwner())
        setViewTreeSavedStateRegistryOwner(anchor.findViewTreeSavedStateRegistryOwner())
        // The popup window's root has no lifecycle owner for a window recomposer: compose under the anchor window's.
        setParentCompositionContext(anchor.findViewTreeCompositionContext())
        // Disposes the composition once the popup is dismissed and its view leaves the window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        setContent {
            TraeDesignTheme {
                // Each item click dismisses the popup before running the item's own action.
                TraeContextMenuSurface(
                    items = menu.sections.flatMapIndexed { sectionIndex, section ->
                        section.items.mapIndexed { itemIndex, item ->
                            val errorColor = TraeTheme.colors.statusErrorDefault
                            // Destructive items tint both text and icon with the theme error
                            // color; all other items pass null.
                            val accentColor = if (item.destructive) errorColor else null
                            // The first item of each section after the first gets a divider before
                            // it.
                            TraeContextMenuItem(
                                key = item.id,
                                text = item.title.resolve(),
                                onClick = { item.activate() },
                                icon = item.icon?.drawable,
                                textColor = accentColor,
                                iconTint = accentColor,
                                selected = item.selected,
                                enabled = item.enabled,
                                dividerBefore = sectionIndex > 0 && itemIndex == 0,
                            )
                        }
                    }.map { item -> item.copy(onClick = { popupWindow.dismiss(); item.onClick() }) },
                    modifier = Modifier.width(menuWidth + shadowPadding.start + shadowPadding.end),
                    itemHeight = itemHeight,
                    cornerRadius = 8.dp,
                    verticalMargin = verticalPadding,
                    iconGap = iconTextGap,
                    showDividers = showDividers,
                    shadowPadding = shadowPadding,
                )
            }
        }
    }
    /**
     * Lateinit because contentView's click lambdas refer to it before init assigns it; those
     * lambdas run only after the popup is shown.
     */
    private lateinit var popupWindow: PopupWindow

    init {
        // Window width in pixels uses the same dp sum as the Compose width modifier; for example,
        // 200 + 16 + 16 = 232dp at density 2 gives 464px. Height wraps the content, and focusable
        // is true.
        popupWindow = PopupWindow(
            contentView,
            (menuWidth + shadowPadding.start + shadowPadding.end).value
                .times(anchor.resources.displayMetrics.density)
                .roundToInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }
    }

    // Aligns the popup's top-end corner with the anchor's, compensating for the shadow padding
    // and keeping it horizontally inside the visible frame.
    fun showOverlappingTopEnd(endOffset: Dp = 0.dp) {
        val location = IntArray(2).also(anchor::getLocationOnScreen)
        val visibleFrame = Rect().also(anchor.rootView::getWindowVisibleDisplayFrame)
        val density = anchor.resources.displayMetrics.density
        val horizontalInset = (shadowPadding.end.value * density).roundToInt()
        val verticalInset = (shadowPadding.top.value * density).roundToInt()
        val additionalOffset = (endOffset.value * density).roundToInt()
        // Example: an anchor at x 600 with width 100, a 464px popup and a 32px end inset give 600
        // + 100 - 464 + 32 = 268. That value is then clamped so the popup's right edge stays in
        // the frame, and maxOf keeps the range valid when the popup is wider than the frame.
        val x = ((location[0] + anchor.width + additionalOffset) - popupWindow.width + horizontalInset)
            .coerceIn(visibleFrame.left, maxOf(visibleFrame.left, visibleFrame.right - popupWindow.width))
        // Shifting up by the top inset lines the visible surface up with the anchor's top, and the
        // floor lets only the shadow rise above the frame.
        val y = (location[1] - verticalInset).coerceAtLeast(visibleFrame.top - verticalInset)
        // Clipping is turned off so the window may sit partly above the screen edge.
        popupWindow.isClippingEnabled = false
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    fun showBelow() {
        // Unlike showOverlappingTopEnd, this drops the popup below the anchor, aligned to its end,
        // with no shadow compensation.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END)
    }

    fun dismiss() = popupWindow.dismiss()
}
