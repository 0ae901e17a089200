/*
 * Hosts the automation screens in one fragment container, with the list screen or a task detail
 * screen as the root depending on the intent's root mode extra. Opening a list detail or launching
 * an execution conversation only happens while the activity is resumed and the fragment manager
 * can commit. Otherwise the request is parked in pendingDetail or pendingConversationIntent, saved
 * across recreation, and replayed in onResume. Deletions reported by the conversation screen, or
 * found in the task repository, go through handleAutomationDeleted. It marks the task deleted,
 * then either pops the detail off the list or finishes with a result.
 */
package com.bytedance.trae.kmp.home.automation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.R
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.ui.container.canCommitSafely

/**
 * 独立容器 Activity，承载 Android 端自动化屏。
 */
class AutomationActivity : TraeCommonAppCompatActivity() {
    /**
     * onResume and onPause switch its host-active flag, so no FPS scene is monitored while the
     * activity is paused.
     */
    internal val fpsSceneController = AutomationFpsSceneController()
    /**
     * True only between onResume and onPause; canPerformHostAction requires it, so navigation
     * requested while paused is deferred.
     */
    private var hostResumed = false
    /**
     * Task id and optional chat session id of a list detail that could not be opened yet; only one
     * is kept, so a later request overwrites an earlier one.
     */
    private var pendingDetail: Pair<String, String?>? = null
    private var pendingConversationIntent: Intent? = null
    private val conversationLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            val deletedExecutionId =
                result.data
                    ?.getStringExtra("extra_deleted_automation_execution_id")
                    .orEmpty()
            // Only RESULT_OK with a non-blank execution id counts; the deletion goes to the view
            // model of the last visible detail fragment, and is dropped if none is visible.
            if (result.resultCode == RESULT_OK && deletedExecutionId.isNotBlank()) {
                val detailFragment =
                    supportFragmentManager.fragments
                        .filterIsInstance<CmpAutomationDetailFragment>()
                        .lastOrNull { it.isVisible }
                detailFragment?.detailViewModel()?.onExecutionDeleted(deletedExecutionId)
            }
            val deletedTaskId =
                result.data
                    ?.getStringExtra("extra_deleted_automation_task_id")
                    .orEmpty()
            // Checked independently of the execution id, so a result carrying both extras applies
            // both deletions.
            if (result.resultCode == RESULT_OK && deletedTaskId.isNotBlank()) {
                handleAutomationDeleted(deletedTaskId)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A deferred detail is restored only when a task id was saved; its chat session id may be
        // null.
        pendingDetail =
            savedInstanceState
                ?.getString(STATE_PENDING_DETAIL_TASK_ID)
                ?.let { taskId ->
                    taskId to savedInstanceState.getString(STATE_PENDING_DETAIL_CHAT_SESSION_ID)
                }
        pendingConversationIntent =
            savedInstanceState?.getParcelable(STATE_PENDING_CONVERSATION_INTENT)
        val container =
            FrameLayout(this).apply {
                id = R.id.fragment_container
                setBackgroundResource(com.bytedance.trae.common_ui.R.color.trae_bg_bg_base_secondary)
            }
        setContentView(container)

        // On recreation the fragment manager restores the existing fragments, so the root is only
        // added on first creation.
        if (savedInstanceState == null) {
            // Mode "detail" builds the detail fragment from launch extras, with the task id
            // defaulting to empty and the target dropped unless it is an
            // AutomationTaskDetailNavigation.Target; any other mode shows the list.
            val fragment =
                if (rootMode == "detail") {
                    CmpAutomationDetailFragment.newActivityRootInstance(
                        taskId = intent.getStringExtra("extra_automation_task_id").orEmpty(),
                        currentConversationId = intent.getStringExtra("extra_automation_current_conversation_id"),
                        currentChatSessionId = intent.getStringExtra("extra_automation_current_chat_session_id"),
                        taskSource = intent.getStringExtra("extra_automation_task_source"),
                        cliId = intent.getStringExtra("extra_automation_cli_id"),
                        target =
                            intent.getSerializableExtra(
                                "extra_automation_task_target",
                            ) as? AutomationTaskDetailNavigation.Target,
                    )
                } else {
                    CmpAutomationFragment()
                }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, ROOT_TAG)
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Deferred actions are written before super so they survive recreation; the chat session
        // id is stored even when null.
        pendingDetail?.let { (taskId, chatSessionId) ->
            outState.putString(STATE_PENDING_DETAIL_TASK_ID, taskId)
            outState.putString(STATE_PENDING_DETAIL_CHAT_SESSION_ID, chatSessionId)
        }
        pendingConversationIntent?.let { intent ->
            outState.putParcelable(STATE_PENDING_CONVERSATION_INTENT, intent)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        hostResumed = true
        fpsSceneController.setHostActive(true)
        // A visible detail whose task the repository already lists as deleted is closed here, for
        // example a task deleted elsewhere while this activity was in the background.
        val selectedDetailTaskId = supportFragmentManager.fragments
            .filterIsInstance<CmpAutomationDetailFragment>()
            .lastOrNull { it.isVisible }
            ?.taskId()
            .orEmpty()
        if (selectedDetailTaskId.isNotBlank() && selectedDetailTaskId in deletedTaskIds()) {
            handleAutomationDeleted(selectedDetailTaskId)
        }
        // Each pending value is cleared before replay; if the host still cannot act, the replay
        // parks it again.
        pendingDetail?.let { (taskId, chatSessionId) ->
            pendingDetail = null
            openListDetail(taskId, chatSessionId)
        }
        pendingConversationIntent?.let { intent ->
            pendingConversationIntent = null
            openExecutionConversation(intent)
        }
    }

    override fun onPause() {
        // Cleared before super.onPause so no host action starts while pausing.
        hostResumed = false
        fpsSceneController.setHostActive(false)
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // 规避 EnterTransition 相关崩溃：onStop 后主动派发一次 preDraw，异常直接忽略。
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Hides the root rather than replacing it, so the list keeps its state, and puts the detail on
     * the back stack under DETAIL_TAG so Back or closeListDetail can pop it; does nothing if no
     * root fragment is found.
     */
    internal fun openListDetail(
        taskId: String,
        currentChatSessionId: String?,
    ) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (!canPerformHostAction()) {
            pendingDetail = taskId to currentChatSessionId
            return
        }
        val rootFragment = supportFragmentManager.findFragmentByTag(ROOT_TAG) ?: return
        supportFragmentManager.beginTransaction()
            .hide(rootFragment)
            .add(
                R.id.fragment_container,
                CmpAutomationDetailFragment.newListInstance(taskId, currentChatSessionId),
                DETAIL_TAG,
            )
            .addToBackStack(DETAIL_TAG)
            .commit()
    }

    /**
     * Returns false only when the activity is finishing or destroyed; a deferred launch still
     * returns true because onResume will run it.
     */
    internal fun openExecutionConversation(intent: Intent): Boolean {
        if (isFinishing || isDestroyed) {
            return false
        }
        if (!canPerformHostAction()) {
            pendingConversationIntent = intent
            return true
        }
        conversationLauncher.launch(intent)
        return true
    }

    /**
     * The repository is marked even when the host cannot act now, so the deletedTaskIds check in
     * onResume can close the detail later; in list mode the list confirms the removal and the
     * detail is popped, in detail mode the activity finishes returning the task id with RESULT_OK.
     */
    internal fun handleAutomationDeleted(taskId: String) {
        if (taskId.isBlank()) {
            return
        }
        AndroidAccountKmpRuntime.requireTaskDomainRepository().markAutomationDeleted(taskId)
        if (!canPerformHostAction()) {
            return
        }
        if (rootMode == "list") {
            val rootFragment = supportFragmentManager.findFragmentByTag(ROOT_TAG) as? CmpAutomationFragment
            rootFragment?.confirmExternalDelete(taskId)
            closeListDetail()
            return
        }
        setResult(RESULT_OK, Intent().putExtra("extra_deleted_automation_task_id", taskId))
        finish()
    }

    internal fun closeListDetail() {
        // Pops the detail entry and anything above it; does nothing in detail root mode, where no
        // list lies beneath.
        if (rootMode != "list" || !canPerformHostAction()) {
            return
        }
        supportFragmentManager.popBackStack(
            DETAIL_TAG,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
    }

    /**
     * Read from the intent on every access; a missing extra means "list", so a plain intent
     * behaves like listIntent.
     */
    private val rootMode: String
        get() = intent.getStringExtra("extra_automation_root_mode")
            ?: "list"

    /**
     * Combines the resumed flag with the fragment manager's canCommitSafely check, so transactions
     * and launches are not issued once state may be saved.
     */
    private fun canPerformHostAction(): Boolean =
        hostResumed && !isFinishing && !isDestroyed && supportFragmentManager.canCommitSafely()

    /**
     * Read from the repository's current state at call time, not cached.
     */
    private fun deletedTaskIds(): Set<String> =
        AndroidAccountKmpRuntime.requireTaskDomainRepository().state.value.deletedAutomationTaskIds

    companion object {
        fun listIntent(context: Context): Intent =
            Intent(context, AutomationActivity::class.java).apply {
                putExtra("extra_automation_root_mode", "list")
            }

        private const val ROOT_TAG = "automation_root"
        private const val DETAIL_TAG = "automation_detail"
        private const val STATE_PENDING_DETAIL_TASK_ID = "pending_detail_task_id"
        private const val STATE_PENDING_DETAIL_CHAT_SESSION_ID = "pending_detail_chat_session_id"
        private const val STATE_PENDING_CONVERSATION_INTENT = "pending_conversation_intent"
    }
}
