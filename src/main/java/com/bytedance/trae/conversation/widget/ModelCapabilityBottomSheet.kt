/*
 * Shows one remote model's optional settings in a bottom sheet: a consumption rate, a MAX toggle
 * and a thinking-effort picker. newInstance packs the model into fragment arguments, and onCreate
 * rebuilds a reduced RemoteModelItem from them. onCreateView then builds every row in code from
 * that item, adding dividers only between rows that are present. The MAX switch and the effort
 * popup read and write per-model state in ModelCapabilityRepository, keyed by model name, and
 * report each action to ModelCapabilityTracker. effortValueText is kept so that picking a level in
 * the popup can relabel the effort row without rebuilding the view.
 */
package com.bytedance.trae.conversation.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.bytedance.trae.common.widget.ContextMenuPopupWindow
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.network.ContextWindowTokens
import com.bytedance.trae.conversation.network.ModelCapabilityRepository
import com.bytedance.trae.conversation.network.ReasoningEffortConfig
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.conversation.tracker.ModelCapabilityTracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ModelCapabilityBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "ModelCapabilityBottomSheet"
        private const val ARG_MODEL_NAME = "model_name"
        private const val ARG_MODEL_DISPLAY_NAME = "model_display_name"
        private const val ARG_HAS_MAX = "has_max"
        private const val ARG_EFFORT_OPTIONS = "effort_options"
        private const val ARG_DEFAULT_LEVEL = "default_level"
        private const val ARG_CONSUMPTION_RATE = "consumption_rate"

        /**
         * Only the name, display name, MAX flag, effort options, default level and optional rate
         * go into the arguments, so the item rebuilt in onCreate carries just these fields. A
         * missing config becomes an empty list, and a null rate leaves its key out so that it
         * reads back as null.
         */
        fun newInstance(model: RemoteModelItem, consumptionRate: String? = null): ModelCapabilityBottomSheet {
            return ModelCapabilityBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_MODEL_NAME, model.name)
                    putString(ARG_MODEL_DISPLAY_NAME, model.displayName)
                    putBoolean(ARG_HAS_MAX, model.hasMaxCapability)
                    putStringArrayList(ARG_EFFORT_OPTIONS, ArrayList(model.reasoningEffortConfig?.options ?: emptyList()))
                    putString(ARG_DEFAULT_LEVEL, model.reasoningEffortConfig?.defaultLevel)
                    if (consumptionRate != null) putString(ARG_CONSUMPTION_RATE, consumptionRate)
                }
            }
        }

        /**
         * Maps the three known level keys to localized labels; any other key is shown unchanged,
         * so "medium" displays as "medium".
         */
        fun effortLevelDisplayName(context: Context, level: String): String {
            return when (level) {
                "high" -> context.getString(R.string.imkit_model_capability_effort_high)
                "light" -> context.getString(R.string.imkit_model_capability_effort_light)
                "extra_high" -> context.getString(R.string.imkit_model_capability_effort_extra_high)
                else -> level
            }
        }
    }

    /**
     * Assigned in onCreate and read by every builder and listener, so it must be set before
     * onCreateView runs.
     */
    private lateinit var model: RemoteModelItem
    private var consumptionRate: String? = null
    /**
     * Assigned only by buildThinkingEffortRow; it stays null when the model has no effort options,
     * and the popup's safe call then skips the relabel.
     */
    private var effortValueText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A missing name becomes the empty string, and the display name falls back to the name.
        val modelName = args.getString(ARG_MODEL_NAME).orEmpty()
        val displayName = args.getString(ARG_MODEL_DISPLAY_NAME) ?: modelName
        val hasMax = args.getBoolean(ARG_HAS_MAX, false)
        val effortOptions = args.getStringArrayList(ARG_EFFORT_OPTIONS) ?: arrayListOf()
        val defaultLevel = args.getString(ARG_DEFAULT_LEVEL)

        // id is filled with the name as well, so model.id and model.name carry the same value in
        // every tracking call. The effort config is recreated only for a non-empty option list, so
        // an empty list comes back as null. With MAX, contextWindowTokens gets a max of 1, which
        // nothing in this class reads.
        model = RemoteModelItem(
            id = modelName,
            name = modelName,
            displayName = displayName,
            reasoningEffortConfig = if (effortOptions.isNotEmpty()) {
                ReasoningEffortConfig(options = effortOptions, defaultLevel = defaultLevel)
            } else {
                null
            },
            contextWindowTokens = if (hasMax) ContextWindowTokens(max = 1L) else null,
            hasMaxCapability = hasMax
        )

        // Reads the rate again from the arguments; it is null when newInstance was given none.
        consumptionRate = requireArguments().getString(ARG_CONSUMPTION_RATE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog by default.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet container is looked up once the dialog is shown. Its background is cleared so
        // that the rounded drawable on root is what shows; the safe call does nothing if the
        // container is not found.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }

    /**
     * Rows are built in this order: title bar, rate, MAX, effort. The rate row gets a divider
     * after it when MAX follows, or when there is no MAX but an effort row follows. For example,
     * rate plus effort gives rate, divider, effort; a rate row alone gets no divider.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.trae_bg_bottom_sheet_rounded)
        }

        // TitleBar
        val titleBar = TraeTitleBar(context).apply {
            setMode(TraeTitleBar.Mode.SHEET)
            setTitle(model.displayName)
            setRightAction(TraeTitleBar.Action.CLOSE)
            // dismissAllowingStateLoss lets the close button work even after the fragment's state
            // has been saved, where a plain dismiss would throw.
            setOnRightActionClickListener { dismissAllowingStateLoss() }
        }
        root.addView(titleBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Content container
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val hp = resources.getDimensionPixelSize(R.dimen.trae_dp_16)
            val tp = resources.getDimensionPixelSize(R.dimen.trae_dp_12)
            // Sets 16 on the sides and bottom and 12 on top.
            setPadding(hp, tp, hp, hp)
        }

        // Consumption rate row (if available)
        consumptionRate?.let {
            content.addView(buildConsumptionRateRow(context, it))
            if (!model.hasMaxCapability) {
                // 无 MAX 行时需要分割线
                val hasEffort = model.reasoningEffortConfig?.options?.isNotEmpty() == true
                if (hasEffort) content.addView(buildDivider(context))
            } else {
                content.addView(buildDivider(context))
            }
        }

        // MAX section
        if (model.hasMaxCapability) {
            content.addView(buildMaxRow(context))
            // Divider between MAX and Effort (only if effort row exists)
            val hasEffort = model.reasoningEffortConfig?.options?.isNotEmpty() == true
            if (hasEffort) content.addView(buildDivider(context))
        }

        // Thinking effort section
        model.reasoningEffortConfig?.takeIf { it.options.isNotEmpty() }?.let {
            content.addView(buildThinkingEffortRow(context))
        }

        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Analytics: expose
        val effortConfig = model.reasoningEffortConfig
        // Fires an exposure event on every view creation, including recreation. An absent default
        // level is sent as the empty string.
        ModelCapabilityTracker.trackFlyoutExpose(
            modelId = model.id,
            modelName = model.name,
            supportMax = model.hasMaxCapability,
            supportThinking = model.hasThinkingCapability,
            thinkingOptions = effortConfig?.options ?: emptyList(),
            defaultThinkingEffort = effortConfig?.defaultLevel ?: ""
        )

        return root
    }

    /**
     * The title has weight 1 and takes the free width, pushing the rate text to the end of the
     * row.
     */
    private fun buildConsumptionRateRow(context: Context, rate: String): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            minimumHeight = resources.getDimensionPixelSize(R.dimen.trae_dp_48)

            addView(TextView(context).apply {
                TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Name)
                text = context.getString(R.string.imkit_model_capability_consumption_rate_title)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            addView(TextView(context).apply {
                TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Footnote)
                text = rate
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Height comes from a dimen. The params are set on the view itself, so a plain addView keeps
     * them.
     */
    private fun buildDivider(context: Context): View {
        return View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_border_border_neutral_l1))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.trae_action_bar_divider_width)
            )
        }
    }

    /**
     * The saved MAX state is read once, when the row is built, using the model name as key.
     */
    private fun buildMaxRow(context: Context): View {
        val modelId = model.name
        val isEnabled = ModelCapabilityRepository.isMaxEnabled(modelId)

        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            minimumHeight = resources.getDimensionPixelSize(R.dimen.trae_dp_48)

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Name)
                    text = context.getString(R.string.imkit_model_capability_max_title)
                })
                addView(TextView(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Footnote)
                    text = context.getString(R.string.imkit_model_capability_max_desc)
                    maxLines = 2
                })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            addView(SwitchCompat(context).apply {
                contentDescription = "max_switch"
                // The state is set before the listener is attached, so showing the saved value
                // neither writes it back nor sends a click event.
                this.isChecked = isEnabled
                setOnCheckedChangeListener { _, checked ->
                    ModelCapabilityRepository.setMaxEnabled(modelId, checked)
                    ModelCapabilityTracker.trackMaxSwitchClick(model.id, model.name, checked)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * The level shown starts with the saved level, then the config default, then the first option,
     * then "high". With nothing saved, no default and options [light, high], it shows "light". The
     * !! holds because onCreateView calls this only when the config has options.
     */
    private fun buildThinkingEffortRow(context: Context): View {
        val modelId = model.name
        val currentLevel = ModelCapabilityRepository.getReasoningEffortLevel(modelId)
            ?: model.reasoningEffortConfig!!.defaultLevel
            ?: model.reasoningEffortConfig!!.options.firstOrNull()
            ?: "high"

        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            contentDescription = "thinking_effort_row"
            minimumHeight = resources.getDimensionPixelSize(R.dimen.trae_dp_48)
            val topMargin = resources.getDimensionPixelSize(R.dimen.trae_dp_12)
            (layoutParams as? LinearLayout.LayoutParams)?.topMargin = topMargin

            addView(TextView(context).apply {
                TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Name)
                text = context.getString(R.string.imkit_model_capability_thinking_title)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            effortValueText = TextView(context).apply {
                TextViewCompat.setTextAppearance(this, R.style.Trae_Text_ModelList_Footnote)
                text = effortLevelDisplayName(context, currentLevel)
                // TextView has no addView, so the call goes to the enclosing row and places this
                // label between the title and the arrow icon.
                addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_right_model_thought)
                val size = resources.getDimensionPixelSize(R.dimen.trae_dp_16)
                layoutParams = LinearLayout.LayoutParams(size, size)
            })

            // Options are read from the model when the row is clicked.
            setOnClickListener { view ->
                showEffortPopup(view, context, model.reasoningEffortConfig!!.options, modelId)
            }
        }
    }

    /**
     * The current level is worked out again on each open, so a level picked in an earlier popup is
     * the one marked selected. configName is the model name used as the repository key.
     */
    private fun showEffortPopup(anchor: View, context: Context, options: List<String>, configName: String) {
        val currentLevel = ModelCapabilityRepository.getReasoningEffortLevel(configName)
            ?: model.reasoningEffortConfig?.defaultLevel
            ?: options.firstOrNull()
            ?: "high"

        ModelCapabilityTracker.trackThinkingEffortDropdownExpand(
            modelId = model.id, modelName = model.name,
            currentEffort = currentLevel, thinkingOptions = options
        )

        // Builds one item per option and marks the item that matches currentLevel. Selecting an
        // item saves the level, relabels the row and tracks the change. fromEffort is the level at
        // the time the popup opened, and isDefault is true when the new level equals the config
        // default.
        val items: MutableList<ContextMenuPopupWindow.Item> = options.map { level ->
            ContextMenuPopupWindow.Item(
                text = effortLevelDisplayName(context, level),
                isSelected = level == currentLevel,
                iconResId = com.bytedance.trae.common_ui.R.drawable.trae_ic_checkmark,
                onSelected = {
                    ModelCapabilityRepository.setReasoningEffortLevel(configName, level)
                    effortValueText?.text = effortLevelDisplayName(context, level)
                    ModelCapabilityTracker.trackThinkingEffortSwitch(
                        modelId = model.id, modelName = model.name,
                        fromEffort = currentLevel, toEffort = level,
                        isDefault = (level == model.reasoningEffortConfig?.defaultLevel)
                    )
                }
            )
        }.toMutableList()

        // The popup is anchored to the clicked effort row.
        ContextMenuPopupWindow(context, items).showOverlappingTopEnd(anchor)
    }
}
