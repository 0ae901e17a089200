/*
 * Builds the checkpoint dialog for leaving plan mode. Its content is a vertical container holding
 * a single hint text in place of the plan itself. The title and the execute and cancel button
 * labels are fixed strings read from resources.
 */
package com.bytedance.trae.conversation.chat.checkpoint.creators

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.trae.common_ui.R as CommonUiR
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.checkpoint.ICheckpointDialogCreator
import com.bytedance.trae.im.model.ConfirmInfo
import com.bytedance.trae.im.model.ParsedToolCallInfo

/**
 * ExitPlanMode Checkpoint Dialog Creator
 */
class ExitPlanModeDialogCreator : ICheckpointDialogCreator {
    
    override fun createContentView(context: Context, toolCallInfo: ParsedToolCallInfo, confirmInfo: ConfirmInfo?): View {
        // Shows a simple hint text instead of the plan content
        val density = context.resources.displayMetrics.density
        
        // Create LinearLayout as container
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // MATCH_PARENT width lets the text span the dialog, while WRAP_CONTENT height makes
            // the container only as tall as its measured text.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            addView(TextView(context).apply {
                text = context.getString(R.string.trae_checkpoint_exit_plan_message)
                setTextColor(ContextCompat.getColor(context, CommonUiR.color.trae_text_text_default))
                // COMPLEX_UNIT_SP makes the 14 scale with the user's font-size setting.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                // Converts 4 dp to pixels through display density: at density 2.75 this is 11 px,
                // and toInt truncates any fraction.
                setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
        
        return container
    }
    
    override fun getTitle(context: Context, toolCallInfo: ParsedToolCallInfo): String {
        return context.getString(R.string.trae_checkpoint_exit_plan_title)
    }
    
    /**
     * The button labels come from string resources, so they follow the device locale.
     */
    override fun getPrimaryButtonText(context: Context): String {
        return context.getString(R.string.trae_checkpoint_execute)
    }
    
    override fun getSecondaryButtonText(context: Context): String {
        return context.getString(R.string.trae_checkpoint_cancel)
    }
}
