/*
 * Tests the automation form view models that the list view model creates, against a local backend
 * seeded with two scheduled tasks, plus one repository race between a toggle and an external
 * delete. Each form test builds a list view model, collects its effects into a shared list on the
 * main dispatcher, and waits for the first page. It then drives a form and polls until the form
 * state holds a succeeded submission, and checks the task the backend stored. The repository
 * answers on its own threads, so every wait alternates short real sleeps with advancing
 * Robolectric's main looper. The collected effects are printed only when a wait times out.
 */
package com.bytedance.trae.kmp.home.automation

import android.os.Looper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.kmp.home.automation.data.AutomationRepository
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationEffect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormSubmissionResult
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The automation forms (create from a template, manually, edit) through the list screen's view model,
 * built as CmpAutomationFragment's factory builds it, against the local backend's scheduled tasks;
 * the form sheet that hosts them is not in the build yet (AutomationActivityTest covers the screens).
 */
@RunWith(RobolectricTestRunner::class)
class AutomationListTest {
    /**
     * Started at construction; JUnit makes a new instance per test, so each test gets a fresh
     * backend, which tearDown shuts down.
     */
    private val backend = LocalBackend().start()
    /**
     * Filled by the collector launched in listViewModel and read only for the timeout message in
     * waitUntilValue.
     */
    private val effects = mutableListOf<AutomationEffect>()

    @Before
    fun setUp() {
        startConsented()
        // Consent and sign-in come before any view model is built, because every test's first
        // request needs the session.
        signInWith(backend)
        backend.automations.addTask("a1", "Morning digest", "Summarise my inbox", "0 9 * * *")
        // Two seeded tasks, a2 disabled: a refused submit is checked by the server still holding
        // exactly these 2.
        backend.automations.addTask("a2", "Nightly tests", "Run the suite", "30 22 * * *", enabled = false)
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Dispatchers.Main runs only as the main looper is idled, so effects arrive while waitFor
     * spins it.
     */
    private fun listViewModel() = AutomationListViewModel(httpClient = AndroidKmpHttpClientFactory.get()).also { viewModel ->
        CoroutineScope(Dispatchers.Main).launch { viewModel.effects.collect { effects += it } }
        // Waiting here means every test starts with the seeded tasks loaded, such as a1 for the
        // edit form.
        waitFor(viewModel) { it.hasLoadedFirstPage }
    }

    @Test
    fun aTemplateBecomesANewAutomation() {
        backend.automations.addTemplate("tpl-1", "Weekly report", "Write the weekly report", "0 10 * * 1")
        val viewModel = listViewModel()
        // Templates arrive apart from the task page, so the form is built only once the list holds
        // entries.
        waitFor(viewModel) { it.templates.isNotEmpty() }
        val form = viewModel.createFormViewModel("tpl-1")
        form.submit()
        val created = awaitSubmitted(form)
        // getValue throws if the server has no task under the created id, so this is also an
        // existence check.
        val server = backend.tasks.cloudTasks.getValue(created.id)
        assertEquals("Weekly report", server.get("name").asString)
        assertEquals("0 10 * * 1", server.getAsJsonObject("trigger_config").get("cron").asString)
        // The stored prompt only has to contain the template's text, not equal it.
        assertTrue("Write the weekly report" in server.get("prompt_template").asString)
    }

    @Test
    fun aManualAutomationNeedsANameAndAPrompt() {
        val viewModel = listViewModel()
        val form = viewModel.createManualFormViewModel()
        form.updatePrompt("Check the build")
        form.submit()
        assertFalse(form.state.value.isSubmitting)
        // The prompt alone does not create a task: the count stays at the 2 seeded ones.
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
        // A single space counts as a blank name.
        form.updateName(" ")
        form.submit()
        assertFalse(form.state.value.isSubmitting)

        form.updateName("Morning summary")
        form.submit()
        awaitSubmitted(form)
        assertEquals("Morning summary", backend.tasks.cloudTasks.getValue("a1").get("name").asString)
        // The list's own state shows the rename too; single throws if a1 appears zero or several
        // times.
        assertEquals("Morning summary", viewModel.state.value.tasks.single { it.id == "a1" }.name)
    }

    @Test
    fun aToggleStillAnswersWhenItsAutomationIsDeletedMeanwhile() {
        // A repository with its own SupervisorJob scope, outside any view model, so the race is
        // driven directly.
        val repository = AutomationRepository.forManagement(AndroidKmpHttpClientFactory.get(), CoroutineScope(SupervisorJob()))
        runBlocking {
            repository.loadFirstPage()
            // UNDISPATCHED runs toggle on this thread up to its first suspension, so its request
            // is out before the delete below.
            val toggle = async(start = CoroutineStart.UNDISPATCHED) { repository.toggle("a1", false) }
            // deleted elsewhere while the toggle's request is out
            repository.confirmExternalDelete("a1")
            // The toggle must answer false rather than hang; withTimeout fails the test after 10
            // seconds.
            assertFalse(withTimeout(10_000) { toggle.await() })
        }
    }

    private fun awaitSubmitted(form: AutomationFormViewModel) =
        waitUntilValue { (form.state.value.submissionResult as? AutomationFormSubmissionResult.Succeeded)?.task }

    /** Runs the main looper until [done] holds for the view model's state (the repository answers on its own threads). */
    private fun waitFor(viewModel: AutomationListViewModel, done: (AutomationUiState) -> Boolean) =
        waitUntil { done(viewModel.state.value) }

    private fun waitUntil(done: () -> Boolean) {
        // Turns the boolean condition into a value: false maps to null, which keeps waitUntilValue
        // polling.
        waitUntilValue { if (done()) true else null }
    }

    /**
     * Returns the first non-null value; each round sleeps 20 ms of real time and then advances the
     * main looper by 50 ms, until 30 seconds of wall clock pass.
     */
    private fun <T : Any> waitUntilValue(value: () -> T?): T {
        val until = System.currentTimeMillis() + 30_000
        while (true) {
            value()?.let { return it }
            // check throws IllegalStateException and puts the collected effects in the failure
            // message.
            check(System.currentTimeMillis() < until) { "timed out; effects=$effects" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
