package com.bytedance.trae.kmp.home.setting.feedback

import android.app.Application
import android.content.Context
import android.os.Looper
import com.bytedance.trae.MainApplication
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidConversationFeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftLifecycle
import com.bytedance.trae.kmp.home.setting.feedback.platform.feedbackAccount
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackEffect
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackUiState
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackViewModel
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.login.api.AccountInfo
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class FeedbackSubmitTest {
    private val backend = LocalBackend().start()
    private val login = SignedInAccount()

    @Before
    fun setUp() {
        startApp()
        backend.validTokens += "t1"
        ServiceManager.get().registerService(ILoginService::class.java, login)
    }

    @After
    fun tearDown() {
        AndroidFeedbackDraftLifecycle.resetForTest()
        backend.shutdown()
    }

    @Test
    fun submitSendsTheReportAndUploadsTheLogs() {
        session("t1")
        KmpALog.info("FeedbackTest", "before_submit")
        val viewModel = feedbackViewModel()
        viewModel.onAction(FeedbackAction.SelectType(FeedbackType.Bug))
        viewModel.onAction(FeedbackAction.UpdateDescription("The app closes on start"))
        viewModel.onAction(FeedbackAction.UpdateContactInfo("me@example.com"))
        awaitState(viewModel) { it.submitEnabled }

        viewModel.onAction(FeedbackAction.Submit)

        assertEquals(FeedbackEffect.SubmissionSucceeded, runBlocking { withTimeout(10_000) { viewModel.effects.first() } })
        val report = backend.feedbackReports.single()
        assertEquals("bugreport", report.get("issue_type").asString)
        assertEquals("The app closes on start", report.get("issue_description").asString)
        assertEquals("me@example.com", report.get("contact_info").asString)
        assertEquals("u1", report.getAsJsonObject("common_param").get("uid").asString)
        // the form starts over once the report is in
        awaitState(viewModel) { it.description.isEmpty() && it.selectedType == null }
        // the logs of the last hours went up under the feedback scene
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.alogUploads.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val (scene, lines) = backend.alogUploads.single()
        assertEquals("feedback", scene)
        assertTrue(lines, "operation=before_submit" in lines)
    }

    @Test
    fun aRejectedSubmitKeepsTheFormAndShowsTheFailure() {
        session("not-issued")
        val viewModel = feedbackViewModel()
        viewModel.onAction(FeedbackAction.SelectType(FeedbackType.Suggestion))
        viewModel.onAction(FeedbackAction.UpdateDescription("Dark mode please"))
        awaitState(viewModel) { it.submitEnabled }

        viewModel.onAction(FeedbackAction.Submit)

        val failed = awaitState(viewModel) { it.submissionFailed }
        assertEquals(false, failed.submitting)
        assertEquals("Dark mode please", failed.description)
        assertTrue(backend.feedbackReports.isEmpty())
    }

    @Test
    fun theDraftIsKeptRestoredAndDroppedOnLogout() {
        session("t1")
        AndroidFeedbackDraftLifecycle.initialize(login)
        val first = feedbackViewModel()
        first.onAction(FeedbackAction.SelectType(FeedbackType.Crash))
        first.onAction(FeedbackAction.UpdateDescription("half written"))
        // edits are saved once the save interval has passed
        val account = login.feedbackAccount()
        val deadline = System.currentTimeMillis() + 10_000
        while (DefaultFeedbackDraftStore().load(account).description.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        val restored = awaitState(feedbackViewModel()) { it.description.isNotEmpty() }
        assertEquals("half written", restored.description)
        assertEquals(FeedbackType.Crash, restored.selectedType)

        login.logout()
        runBlocking { AndroidFeedbackDraftLifecycle.awaitLatestTransition() }
        assertEquals(FeedbackDraft(), DefaultFeedbackDraftStore().load(account))
    }

    /** The view model with the arguments CmpFeedbackFragment gives it (no media picker). */
    private fun feedbackViewModel(): FeedbackViewModel {
        val loginService = ServiceManager.get().getService(ILoginService::class.java)
        val account = loginService?.feedbackAccount() ?: FeedbackAccount(accountType = "public_cloud", userId = "")
        val observer = NoopFeedbackDomainObserver
        return FeedbackViewModel(
            account = account,
            repository = AndroidConversationFeedbackRepository(
                delegate = DefaultFeedbackRepository(
                    httpClient = AndroidKmpHttpClientFactory.get(),
                    hostInfo = KmpHostEnvironment,
                    enterpriseTokenProvider = { loginService?.getXTToken().orEmpty() },
                    nowMillis = System::currentTimeMillis,
                ),
            ),
            draftStore = DefaultFeedbackDraftStore(observer = observer),
            draftRepository = AndroidFeedbackDraftLifecycle.coordinator(observer),
            alogUploader = FeedbackALogUploader { scene, from, to -> FeedbackALogUploader.Default.upload(scene, from, to) },
            observer = observer,
            nowMillis = System::currentTimeMillis,
        )
    }

    private fun awaitState(viewModel: FeedbackViewModel, condition: (FeedbackUiState) -> Boolean): FeedbackUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.state.value.takeIf(condition)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("state never matched: ${viewModel.state.value}")
    }

    private fun session(token: String) {
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = token
        })
    }

    private fun startApp() {
        val app: Application = RuntimeEnvironment.getApplication()
        PrivacyManager.agree(app)
        val next = MainApplication()
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        next.onCreate()
    }

    /** The login module as feedback sees it: one consumer account until it signs out. */
    private class SignedInAccount : ILoginService {
        private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
        private var info = AccountInfo("u1", AccountType.TOC, "", "", "u1@example.com")

        override fun getAccountInfo(): AccountInfo = info

        override fun getXTToken(): String = "t1"

        override fun registerAccountStatusChangeListener(listener: IAccountStatusListener, notifyCurrentStatus: Boolean) {
            listeners += listener
        }

        override fun unregisterAccountStatusChangeListener(listener: IAccountStatusListener) {
            listeners -= listener
        }

        fun logout() {
            info = AccountInfo("", AccountType.TOC, "", "", "")
            listeners.forEach { it.onAccountStatusChanged(AccountStatus.LOGGED_OUT, "") }
        }
    }
}
