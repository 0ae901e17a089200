/*
 * Builds the question dialog as a vertical list: each question, then its option rows, then an
 * Other row. The per-dialog State is kept in the root view's tag. bindAsyncActions reads that tag
 * and stores the host's confirm-with-params callback, which must happen before any answer can go
 * out. Once every question has an answer, choose starts an attempt in the submission state
 * machine. send then hands the JSON answers to the host and reports the outcome back to the
 * machine.
 */
package com.bytedance.trae.conversation.chat.checkpoint.creators

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.checkpoint.AnswerEntry
import com.bytedance.trae.conversation.chat.checkpoint.AskUserQuestionSubmissionStateMachine
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointDecision
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointSubmissionResult
import com.bytedance.trae.conversation.chat.checkpoint.ICheckpointDialogCreator
import com.bytedance.trae.im.model.ConfirmInfo
import com.bytedance.trae.im.model.ParsedToolCallInfo
import com.google.gson.Gson

/**
 * The agent's questions (params `questions`: each a `question` with its `options`' labels). A
 * tapped option answers its question; "Other" asks for the answer as free text through
 * [requestText]. Once every question has an answer they go back as the confirm's params
 * (`answers`, by question): a tapped option after a short feedback pause that a new tap cancels,
 * a typed answer at once.
 */
class AskUserQuestionDialogCreator(
    private val requestText: (onResult: (String?) -> Unit) -> Unit,
) : ICheckpointDialogCreator {

    /**
     * Questions keep their order as (text, option labels) pairs. Answers are keyed by question
     * text, so two questions with identical text share one answer.
     */
    private class State(val questions: List<Pair<String, List<String>>>) {
        val answers = linkedMapOf<String, AnswerEntry>()
        val machine = AskUserQuestionSubmissionStateMachine()
        /**
         * Null until bindAsyncActions runs; while it is null, send does nothing.
         */
        var submit: ((String?, (CheckpointSubmissionResult) -> Unit) -> Unit)? = null
    }

    override fun getTitle(context: Context, toolCallInfo: ParsedToolCallInfo): String =
        context.getString(R.string.trae_ask_user_title)

    override fun getPrimaryButtonText(context: Context): String = ""

    override fun getSecondaryButtonText(context: Context): String = ""

    override fun hideDefaultButtons(): Boolean = true

    override fun createContentView(context: Context, toolCallInfo: ParsedToolCallInfo, confirmInfo: ConfirmInfo?): View {
        // A missing questions or options array reads as an empty list through the private orEmpty
        // below.
        val questions = toolCallInfo.params?.getAsJsonArray("questions").orEmpty().map { element ->
            val question = element.asJsonObject
            question.get("question").asString to question.getAsJsonArray("options").orEmpty().map { it.asJsonObject.get("label").asString }
        }
        val state = State(questions)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            // The tag is how bindAsyncActions finds this dialog's State again.
            tag = state
            for ((question, options) in questions) {
                addView(TextView(context).apply { text = question })
                for (label in options) {
                    // A tapped option answers with its own label and waits for the feedback pause
                    // before sending.
                    addView(row(context, label) { choose(it, state, question, AnswerEntry(selectedOptions = listOf(label)), waitForFeedback = true) })
                }
                addView(row(context, context.getString(R.string.trae_ask_user_other)) { view ->
                    state.machine.cancelPendingFeedback()
                    requestText { text ->
                        if (!text.isNullOrBlank()) choose(view, state, question, AnswerEntry(customInput = text), waitForFeedback = false)
                    }
                })
            }
        }
    }

    override fun bindAsyncActions(
        contentView: View,
        onConfirm: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onSkip: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onConfirmWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
        onSkipWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
    ): Boolean {
        // A view without this State in its tag was not built here.
        val state = contentView.tag as? State ?: return false
        // Only the confirm-with-params callback is kept; this dialog never calls plain confirm or
        // either skip.
        state.submit = onConfirmWithParams
        return true
    }

    private fun row(context: Context, label: String, onClick: (View) -> Unit): TextView = TextView(context).apply {
        text = label
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        setOnClickListener(onClick)
    }

    private fun choose(view: View, state: State, question: String, answer: AnswerEntry, waitForFeedback: Boolean) {
        // A new choice replaces one still in its feedback pause.
        state.machine.cancelPendingFeedback()
        // A later answer to the same question overwrites the earlier one.
        state.answers[question] = answer
        // Nothing is sent until each question has an entry; with two questions, the first tap only
        // records its answer.
        if (state.questions.any { it.first !in state.answers }) return
        // The decision itself goes through the host, which knows the task; this one only marks the attempt.
        val attemptId = state.machine.begin(CheckpointDecision.Approve("", null, TOOL_NAME), waitForFeedback) ?: return
        // Params are {"answers": {question: entry}}, in the order the questions were first
        // answered, since the linked map keeps that order.
        val params = Gson().toJson(mapOf("answers" to state.answers.toMap()))
        if (!waitForFeedback) {
            send(view, state, attemptId, params)
            return
        }
        // After 300 ms, the send goes ahead only if startSubmitting gives a non-null result for
        // this attempt id.
        view.postDelayed({ if (state.machine.startSubmitting(attemptId) != null) send(view, state, attemptId, params) }, FEEDBACK_DELAY_MS)
    }

    private fun send(view: View, state: State, attemptId: Long, params: String) {
        val submit = state.submit ?: return
        submit(params) { result ->
            when (result) {
                CheckpointSubmissionResult.Accepted -> state.machine.accept(attemptId)
                is CheckpointSubmissionResult.Failed -> {
                    // A failure is recorded, the machine goes back to editing so the user can
                    // answer again, and a toast shows the server message or a generic failure
                    // text.
                    state.machine.fail(attemptId, result)
                    state.machine.editAfterFailure()
                    CustomToast.showShort(view.context, result.message ?: view.context.getString(R.string.trae_schedule_submit_failed))
                }
            }
        }
    }

    private fun com.google.gson.JsonArray?.orEmpty(): List<com.google.gson.JsonElement> = this?.toList().orEmpty()

    private companion object {
        const val TOOL_NAME = "AskUserQuestion"
        const val FEEDBACK_DELAY_MS = 300L
    }
}
