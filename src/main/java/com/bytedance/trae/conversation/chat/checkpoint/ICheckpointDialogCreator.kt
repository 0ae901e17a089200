/*
 * One creator per checkpoint kind. The host takes a title, content view and button labels from it.
 * When hideDefaultButtons is true, the view answers through bindAsyncActions instead. Each answer
 * callback takes a result callback, so the view learns whether the submission was accepted or
 * failed. The WithParams forms also pass a params string.
 */
package com.bytedance.trae.conversation.chat.checkpoint

import android.content.Context
import android.view.View
import com.bytedance.trae.im.model.ConfirmInfo
import com.bytedance.trae.im.model.ParsedToolCallInfo

/** Builds the confirmation dialog of one kind of checkpoint: its content, title and two buttons (or its own). */
interface ICheckpointDialogCreator {
    fun createContentView(context: Context, toolCallInfo: ParsedToolCallInfo, confirmInfo: ConfirmInfo?): View

    fun getTitle(context: Context, toolCallInfo: ParsedToolCallInfo): String

    fun getPrimaryButtonText(context: Context): String

    fun getSecondaryButtonText(context: Context): String

    /** True when the content view brings its own buttons, so the host shows none. */
    fun hideDefaultButtons(): Boolean = false

    /**
     * Binds the content view's own buttons to the host's answers; each answer reports its result to
     * the callback it is given. False when the view has none, so the host's buttons answer.
     */
    fun bindAsyncActions(
        contentView: View,
        onConfirm: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onSkip: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onConfirmWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
        onSkipWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
    ): Boolean = false

    /** True when the content view used the back press itself. */
    fun handleHostBackPress(contentView: View): Boolean = false
}
