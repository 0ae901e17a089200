package com.bytedance.trae.kmp.home.automation

import android.os.Looper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailScreenState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationEffect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormSubmissionResult
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState
import com.bytedance.trae.kmp.home.tasks.AutomationExecutionHint
import com.bytedance.trae.kmp.home.tasks.ConversationIdentifier
import com.bytedance.trae.kmp.home.tasks.TaskConversationOpenPreparer
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The automation manager as its list screen's view model (built as CmpAutomationFragment's factory
 * builds it) drives it against the local backend's scheduled tasks.
 */
@RunWith(RobolectricTestRunner::class)
class AutomationListTest {
    private val backend = LocalBackend().start()
    private val effects = mutableListOf<AutomationEffect>()

    @Before
    fun setUp() {
        startConsented()
        signInWith(backend)
        backend.automations.addTask("a1", "Morning digest", "Summarise my inbox", "0 9 * * *")
        backend.automations.addTask("a2", "Nightly tests", "Run the suite", "30 22 * * *", enabled = false)
    }

    @After
    fun tearDown() = backend.shutdown()

    private fun listViewModel() = AutomationListViewModel(httpClient = AndroidKmpHttpClientFactory.get()).also { viewModel ->
        CoroutineScope(Dispatchers.Main).launch { viewModel.effects.collect { effects += it } }
        waitFor(viewModel) { it.hasLoadedFirstPage }
    }

    @Test
    fun theListShowsTheAccountsAutomations() {
        val state = listViewModel().state.value
        assertEquals(setOf("Morning digest", "Nightly tests"), state.tasks.map { it.name }.toSet())
        assertEquals(listOf(false), state.tasks.filter { it.id == "a2" }.map { it.enabled })
    }

    @Test
    fun anAutomationIsTurnedOffAndOnAgain() {
        val viewModel = listViewModel()
        viewModel.onAction(AutomationAction.Toggle("a1", false))
        waitFor(viewModel) { s -> s.tasks.single { it.id == "a1" }.let { !it.enabled && !it.togglePending } }
        assertFalse(backend.tasks.cloudTasks.getValue("a1").get("enabled").asBoolean)
        viewModel.onAction(AutomationAction.Toggle("a1", true))
        waitFor(viewModel) { s -> s.tasks.single { it.id == "a1" }.let { it.enabled && !it.togglePending } }
        assertTrue(backend.tasks.cloudTasks.getValue("a1").get("enabled").asBoolean)
        assertTrue(AutomationEffect.ToggleSucceeded("a1") in effects)
    }

    @Test
    fun runNowStartsARunAndOpensItsDetail() {
        val viewModel = listViewModel()
        viewModel.onAction(AutomationAction.Run("a1"))
        waitUntil { effects.any { it is AutomationEffect.RunStartedAndOpenDetail } }
        val started = effects.filterIsInstance<AutomationEffect.RunStartedAndOpenDetail>().single()
        val run = backend.automations.executions.getValue("a1").single()
        assertEquals("a1", started.taskId)
        assertEquals(run.get("chat_session_id").asString, started.chatSessionId)
    }

    @Test
    fun deletingRemovesTheAutomationFromListAndServer() {
        val viewModel = listViewModel()
        viewModel.onAction(AutomationAction.Delete("a2"))
        waitUntil { AutomationEffect.DeleteSucceeded in effects }
        assertEquals(listOf("a1"), viewModel.state.value.tasks.map { it.id })
        assertNull(backend.tasks.cloudTasks["a2"])
    }

    @Test
    fun aTemplateBecomesANewAutomation() {
        backend.automations.addTemplate("tpl-1", "Weekly report", "Write the weekly report", "0 10 * * 1")
        val viewModel = listViewModel()
        waitFor(viewModel) { it.templates.isNotEmpty() }
        val form = viewModel.createFormViewModel("tpl-1")
        form.submit()
        val created = awaitSubmitted(form)
        val server = backend.tasks.cloudTasks.getValue(created.id)
        assertEquals("Weekly report", server.get("name").asString)
        assertEquals("0 10 * * 1", server.getAsJsonObject("trigger_config").get("cron").asString)
        assertTrue("Write the weekly report" in server.get("prompt_template").asString)
    }

    @Test
    fun aManualAutomationNeedsANameAndAPrompt() {
        val viewModel = listViewModel()
        val form = viewModel.createManualFormViewModel()
        form.updatePrompt("Check the build")
        form.submit()
        assertFalse(form.state.value.isSubmitting)
        assertEquals(2, backend.tasks.cloudTasks.size)

        form.updateName("Build check")
        form.submit()
        val created = awaitSubmitted(form)
        assertEquals("Build check", backend.tasks.cloudTasks.getValue(created.id).get("name").asString)
        // the manual form starts on a daily schedule
        assertTrue(created.cron.endsWith("* * *"))
    }

    @Test
    fun anEditRenamesTheAutomationAndABlankNameIsRefused() {
        val viewModel = listViewModel()
        val form = viewModel.createEditFormViewModel("a1")
        form.updateName(" ")
        form.submit()
        assertFalse(form.state.value.isSubmitting)

        form.updateName("Morning summary")
        form.submit()
        awaitSubmitted(form)
        assertEquals("Morning summary", backend.tasks.cloudTasks.getValue("a1").get("name").asString)
        assertEquals("Morning summary", viewModel.state.value.tasks.single { it.id == "a1" }.name)
    }

    @Test
    fun theDetailShowsTheAutomationAndItsRuns() {
        val viewModel = listViewModel()
        viewModel.onAction(AutomationAction.Run("a1"))
        waitUntil { effects.any { it is AutomationEffect.RunStartedAndOpenDetail } }
        val detail = viewModel.createDetailViewModel("a1", AndroidKmpHttpClientFactory.get(), NoConversations)
        val content = waitUntilValue {
            (detail.state.value as? AutomationDetailScreenState.Content)?.detail?.takeIf { it.history.hasLoadedFirstPage }
        }
        assertEquals("Morning digest", content.task.name)
        assertEquals(
            backend.automations.executions.getValue("a1").map { it.get("execution_id").asString },
            content.history.items.map { it.id },
        )
    }

    private object NoConversations : TaskConversationOpenPreparer {
        override suspend fun prepareConversationForOpen(identifier: ConversationIdentifier, automationHint: AutomationExecutionHint?) = null
    }

    private fun awaitSubmitted(form: AutomationFormViewModel) =
        waitUntilValue { (form.state.value.submissionResult as? AutomationFormSubmissionResult.Succeeded)?.task }

    /** Runs the main looper until [done] holds for the view model's state (the repository answers on its own threads). */
    private fun waitFor(viewModel: AutomationListViewModel, done: (AutomationUiState) -> Boolean) =
        waitUntil { done(viewModel.state.value) }

    private fun waitUntil(done: () -> Boolean) {
        waitUntilValue { if (done()) true else null }
    }

    private fun <T : Any> waitUntilValue(value: () -> T?): T {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < until) { "timed out; effects=$effects" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
