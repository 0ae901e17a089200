/*
 * Shows the models for one mode and device kind in a bottom sheet. onCreateView rebuilds its
 * inputs from the arguments that newInstance wrote, shows any cached list at once, then fetches a
 * fresh list in the view's lifecycle scope. The inner adapter draws rows in code, marks the
 * current model, reports a tap and dismisses, and opens the capability sheet from a side button.
 * The listener lives only in memory, so a recreated sheet has none until it is set again.
 */
package com.bytedance.trae.conversation.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.git.pickerSheetView
import com.bytedance.trae.conversation.network.IRemoteModelsApi
import com.bytedance.trae.conversation.network.ModelFeaturesParser
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.im.service.CliType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * The models offered for a mode on a kind of device, the current one checked. A tapped model is
 * handed to [setOnModelSelected]; a model with MAX mode or thinking-effort levels has a button that
 * opens its [ModelCapabilityBottomSheet].
 */
class ModelSelectBottomSheet : BottomSheetDialogFragment() {
    /**
     * Stays null until setOnModelSelected is called; a tap with no listener still dismisses the
     * sheet.
     */
    private var onModelSelected: ((RemoteModelItem) -> Unit)? = null

    fun setOnModelSelected(listener: (RemoteModelItem) -> Unit) {
        onModelSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val selectedId = args.getString(ARG_MODEL_ID)
        // A missing or unknown CLI type string falls back to CliType.REMOTE.
        val cliType = CliType.entries.firstOrNull { it.value == args.getString(ARG_CLI_TYPE) } ?: CliType.REMOTE
        // Any chat mode other than CODE's value, including a missing one, counts as not code mode.
        val isCodeMode = args.getString(ARG_CHAT_MODE) == ChatMode.CODE.value
        val channel = args.getString(ARG_CHANNEL).orEmpty()
        // The same single scene group is used for both the cache read and the fetch, so both lists
        // cover the same models.
        val sceneGroups = listOf(IRemoteModelsApi.sceneGroup(isCodeMode, cliType))
        val (root, list, _) = pickerSheetView(this, R.string.trae_model_select_title)
        val adapter = ModelAdapter(selectedId)
        list.adapter = adapter
        // A cache hit fills the list at once; a null cache leaves it empty until the fetch
        // returns.
        IRemoteModelsApi.getCachedModelsForUi(cliType, channel, sceneGroups)?.let(adapter::submit)
        // Tied to the view's lifecycle, so the fetch is cancelled when the view is destroyed and
        // never updates a dead adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            val models = IRemoteModelsApi.fetchModelsForUi(sceneGroups, TAG, cliType, channel, args.getString(ARG_CLI_ID))
            // An empty fetch result keeps whatever the cache showed instead of blanking the list.
            if (models.isNotEmpty()) adapter.submit(models)
        }
        return root
    }

    private inner class ModelAdapter(private val selectedId: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var models: List<RemoteModelItem> = emptyList()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun submit(list: List<RemoteModelItem>) {
            models = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = models.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            // 16dp in pixels gives 16dp side padding, 8dp vertical padding and a 32dp square icon;
            // at density 3 that is 48px, 24px and 96px.
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding / 2, padding, padding / 2)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Child 0, the name, is weighted to fill the width; onBindViewHolder finds both
                // children by index.
                addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ImageView(context).apply {
                    setImageResource(R.drawable.ic_right_model_thought)
                    contentDescription = "model_capability"
                }, LinearLayout.LayoutParams(padding * 2, padding * 2))
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = models[position]
            val row = holder.itemView as LinearLayout
            val name = row.getChildAt(0) as TextView
            // selectedId may match either the id or the name; a row whose model.id is "m1", with
            // selectedId "m1", shows "✓ " before its display name.
            name.text = if (model.id == selectedId || model.name == selectedId) "✓ ${model.displayName}" else model.displayName
            // The listener runs before the dismiss; dismissAllowingStateLoss avoids the exception
            // a plain dismiss throws after state is saved.
            row.setOnClickListener {
                onModelSelected?.invoke(model)
                dismissAllowingStateLoss()
            }
            val capability = row.getChildAt(1)
            // Rows are recycled, so visibility is set on every bind: shown for MAX or thinking
            // capability, gone otherwise.
            capability.visibility = if (model.hasMaxCapability || model.hasThinkingCapability) View.VISIBLE else View.GONE
            capability.setOnClickListener {
                // A label is made only if the features parse, the consumption rate is enabled and
                // a rate exists; a rate of 1.5 becomes "1.5x", otherwise null is passed.
                val rate = ModelFeaturesParser.parse(model.features)?.consumptionRate
                    ?.takeIf { it.enable }?.data?.rate?.let { "${it.toPlainString()}x" }
                ModelCapabilityBottomSheet.newInstance(model, rate).show(parentFragmentManager, ModelCapabilityBottomSheet.TAG)
            }
        }
    }

    companion object {
        private const val TAG = "ModelSelectBottomSheet"
        private const val ARG_MODEL_ID = "model_id"
        private const val ARG_CLI_TYPE = "cli_type"
        private const val ARG_CHAT_MODE = "chat_mode"
        private const val ARG_CHANNEL = "channel"
        private const val ARG_CLI_ID = "cli_id"

        /**
         * Every input goes into the Bundle as a string, so it survives recreation; cliType and
         * chatMode are stored by value and matched back in onCreateView.
         */
        fun newInstance(modelId: String?, cliType: CliType, chatMode: ChatMode, channel: String, cliId: String?) =
            ModelSelectBottomSheet().apply {
                arguments = bundleOf(
                    ARG_MODEL_ID to modelId,
                    ARG_CLI_TYPE to cliType.value,
                    ARG_CHAT_MODE to chatMode.value,
                    ARG_CHANNEL to channel,
                    ARG_CLI_ID to cliId,
                )
            }
    }
}
