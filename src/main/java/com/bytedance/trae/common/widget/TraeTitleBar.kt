/*
 * A FrameLayout holding a centered title block, a 48 dp left button and a row of 48 dp right
 * buttons built from rightActions. Clicks are looked up when they happen. The left button calls
 * whatever onLeftActionClickListener holds at that moment, and each right button looks up its
 * index in rightListeners, so listeners can be set before or after the actions. The index-based
 * setters find buttons by their position in the right row. They therefore affect only buttons that
 * exist when called, and must come after setRightAction or setRightActions.
 */
package com.bytedance.trae.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bytedance.trae.common_ui.R

/**
 * The app's title bar: a left action, a title (optionally with an icon and a subtitle) and any
 * number of right actions, each an icon button addressed by its index.
 */
class TraeTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class Mode { PAGE, SHEET }

    enum class Action { NONE, BACK, CLOSE, CONFIRM, MORE, DOWNLOAD }

    /**
     * This must stay above the init block, which calls dp(). A property declared below it would
     * still read 0 there.
     */
    private val density = resources.displayMetrics.density
    private val leftButton = actionButton()
    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
    }
    private val subtitleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private val titleIconView = ImageView(context).apply { visibility = View.GONE }
    private val rightContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Keyed by right-button index, not by action, and kept when rightActions changes. A listener
     * set for index 1 fires for whatever button sits at index 1.
     */
    private val rightListeners = mutableMapOf<Int, () -> Unit>()

    var mode: Mode = Mode.PAGE
        private set

    /**
     * The JvmName keeps this property's generated setter from clashing with the
     * setOnLeftActionClickListener method below, which has the same JVM signature.
     */
    @set:JvmName("assignOnLeftActionClickListener")
    var onLeftActionClickListener: (() -> Unit)? = null

    /**
     * Renamed for the same reason: the generated setter would clash with setRightActions.
     */
    @set:JvmName("assignRightActions")
    var rightActions: List<Action> = emptyList()
        set(value) {
            field = value
            // Every assignment rebuilds all the buttons, so enabled state, icons, ids and
            // descriptions set through the index setters are lost.
            rightContainer.removeAllViews()
            value.forEachIndexed { index, action ->
                val button = actionButton()
                button.setImageResource(iconFor(action))
                // The listener is looked up at click time. An index with no listener does nothing.
                button.setOnClickListener { rightListeners[index]?.invoke() }
                rightContainer.addView(button, LinearLayout.LayoutParams(dp(48), dp(48)))
            }
        }

    init {
        minimumHeight = dp(56)
        val titleRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(titleIconView, LinearLayout.LayoutParams(dp(20), dp(20)).apply { marginEnd = dp(6) })
            addView(titleView)
        }
        val center = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(titleRow)
            addView(subtitleView)
        }
        // The 56 dp margins on both sides keep the title centered and clear of the 48 dp left
        // button and of a single right button.
        addView(center, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            marginStart = dp(56)
            marginEnd = dp(56)
        })
        addView(leftButton, LayoutParams(dp(48), dp(48), Gravity.START or Gravity.CENTER_VERTICAL))
        addView(rightContainer, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.END or Gravity.CENTER_VERTICAL))
        // Reads the property at click time, so assigning the listener later takes effect without
        // rebinding.
        leftButton.setOnClickListener { onLeftActionClickListener?.invoke() }
        // The bar starts with the left button INVISIBLE, which keeps its 48 dp space.
        setLeftAction(Action.NONE)
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setTitle(@StringRes titleResId: Int) = setTitle(context.getString(titleResId))

    fun setTitle(title: CharSequence?) {
        titleView.text = title
        // A plain title also hides any subtitle left over from showMediaPreviewHeader.
        subtitleView.visibility = View.GONE
    }

    fun getTitle(): CharSequence = titleView.text

    /**
     * The icon slot is GONE until the first call. It is 20 dp, with a 6 dp gap before the title.
     */
    fun setTitleIcon(@DrawableRes iconResId: Int) {
        titleIconView.setImageResource(iconResId)
        titleIconView.visibility = View.VISIBLE
    }

    fun setTitleEllipsize(where: TextUtils.TruncateAt) {
        titleView.ellipsize = where
    }

    /** A title with a second line under it, as media previews show; a blank subtitle hides it. */
    /** The media preview's header: close on the left, save (download) as right action 0. */
    fun showMediaPreviewHeader(title: CharSequence?, subtitle: CharSequence?) {
        // Sets close and download only while there are no right actions. Later calls update just
        // the texts, so actions and listeners the caller set are kept.
        if (rightActions.isEmpty()) {
            setLeftAction(Action.CLOSE)
            setRightAction(Action.DOWNLOAD)
        }
        titleView.text = title
        subtitleView.text = subtitle
        // Null, empty and whitespace-only subtitles all hide the second line.
        subtitleView.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setLeftAction(action: Action) {
        if (action == Action.NONE) {
            // INVISIBLE rather than GONE, so the button keeps its place and the layout does not
            // shift.
            leftButton.visibility = View.INVISIBLE
        } else {
            leftButton.setImageResource(iconFor(action))
            leftButton.visibility = View.VISIBLE
        }
    }

    fun setRightAction(action: Action) {
        // Replaces all the right actions with at most one, which rebuilds the row.
        rightActions = if (action == Action.NONE) emptyList() else listOf(action)
    }

    fun setRightActions(actions: List<Action>) {
        // NONE entries are dropped before indexing. For example, [MORE, NONE, CLOSE] gives button
        // 0 = MORE and button 1 = CLOSE, so indexes follow the filtered list.
        rightActions = actions.filter { it != Action.NONE }
    }

    fun setRightActionsVisible(visible: Boolean) {
        rightContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnLeftActionClickListener(listener: () -> Unit) {
        onLeftActionClickListener = listener
    }

    /**
     * Targets index 0, the first right button.
     */
    fun setOnRightActionClickListener(listener: () -> Unit) = setOnRightActionClickListener(0, listener)

    fun setOnRightActionClickListener(index: Int, listener: () -> Unit) {
        rightListeners[index] = listener
    }

    fun setRightActionEnabled(index: Int, enabled: Boolean) {
        rightButton(index)?.apply {
            isEnabled = enabled
            // A disabled button also fades to 0.4 alpha.
            alpha = if (enabled) 1f else 0.4f
        }
    }

    fun setRightActionResource(index: Int, @DrawableRes iconResId: Int) {
        rightButton(index)?.setImageResource(iconResId)
    }

    fun setRightActionViewId(index: Int, viewId: Int) {
        rightButton(index)?.id = viewId
    }

    fun setRightActionContentDescription(index: Int, description: CharSequence?) {
        rightButton(index)?.contentDescription = description
    }

    /** The view a popup for the right action at [index] anchors to, or null when there is none. */
    fun getRightActionVisualAnchor(index: Int): View? = rightButton(index)

    /**
     * A button's position in the row equals its index in rightActions. An out-of-range index gives
     * null, which makes the setters do nothing.
     */
    private fun rightButton(index: Int): ImageView? = rightContainer.getChildAt(index) as? ImageView

    private fun actionButton() = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
    }

    @DrawableRes
    private fun iconFor(action: Action): Int = when (action) {
        Action.BACK -> R.drawable.trae_ic_title_bar_chevron_left
        Action.CLOSE -> R.drawable.trae_ic_title_bar_close
        Action.CONFIRM -> R.drawable.trae_ic_checkmark
        Action.DOWNLOAD -> R.drawable.trae_ic_title_bar_download
        // MORE and NONE share the "more" icon. setLeftAction and setRightActions never pass NONE
        // here, but a direct assignment to rightActions can.
        Action.MORE, Action.NONE -> R.drawable.trae_ic_title_bar_more
    }

    /**
     * Truncates toward zero. For example, 48 dp at density 2.625 is 126 px.
     */
    private fun dp(value: Int) = (value * density).toInt()
}
