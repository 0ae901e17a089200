/*
 * Builds FeedbackViewModel with the same arguments the feedback fragment gives it, against a local
 * backend, and checks submission, draft persistence across view models and logout, and image
 * attachments on enterprise accounts. setUp registers a fake login service, SignedInAccount, in
 * ServiceManager; session() separately registers the token that outgoing requests carry. The
 * backend knows only the tokens added to validTokens, and the rejected-submit test relies on
 * "not-issued" not being among them. Tests act through onAction and observe through awaitState,
 * which idles the main looper between polls, or through the first emitted effect.
 * AndroidFeedbackDraftLifecycle is process-wide, so the draft tests rebind it to this login
 * service before building view models, and tearDown resets it.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidConversationFeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftLifecycle
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftProvider
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackMediaPicker
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackPreviewCache
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackUploadEngine
import com.bytedance.trae.kmp.home.setting.feedback.platform.FeedbackPlatformMediaSession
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
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class FeedbackSubmitTest {
    private val backend = LocalBackend().start()
    /**
     * One fake per test; its info is a var so the enterprise test can switch the account type.
     */
    private val login = SignedInAccount()

    @Before
    fun setUp() {
        startConsented()
        // Only "t1" is made valid; the fake's getXTToken also returns "t1".
        backend.validTokens += "t1"
        // Registered before any view model is built, because feedbackViewModel reads the login
        // service from ServiceManager.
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
        // Writes a log line before the submit; the uploaded log lines are later expected to
        // contain "operation=before_submit".
        KmpALog.info("FeedbackTest", "before_submit")
        val viewModel = feedbackViewModel()
        viewModel.onAction(FeedbackAction.SelectType(FeedbackType.Bug))
        viewModel.onAction(FeedbackAction.UpdateDescription("The app closes on start"))
        viewModel.onAction(FeedbackAction.UpdateContactInfo("me@example.com"))
        awaitState(viewModel) { it.submitEnabled }

        viewModel.onAction(FeedbackAction.Submit)

        // effects.first() suspends until the first effect; the 10 s timeout turns a missing
        // success into a test failure.
        assertEquals(FeedbackEffect.SubmissionSucceeded, runBlocking { withTimeout(10_000) { viewModel.effects.first() } })
        val report = backend.feedbackReports.single()
        assertEquals("bugreport", report.get("issue_type").asString)
        assertEquals("The app closes on start", report.get("issue_description").asString)
        assertEquals("me@example.com", report.get("contact_info").asString)
        // The uid in common_param comes from the fake login's account "u1".
        assertEquals("u1", report.getAsJsonObject("common_param").get("uid").asString)
        // the form starts over once the report is in
        awaitState(viewModel) { it.description.isEmpty() && it.selectedType == null }
        // the logs of the last hours went up under the feedback scene
        val deadline = System.currentTimeMillis() + 30_000
        // The log upload runs apart from the submit effect, so it is polled every 20 ms for up to
        // 30 s; single() below then fails if none or more than one arrived.
        while (backend.alogUploads.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val (scene, lines) = backend.alogUploads.single()
        assertEquals("feedback", scene)
        assertTrue(lines, "operation=before_submit" in lines)
    }

    @Test
    fun aRejectedSubmitKeepsTheFormAndShowsTheFailure() {
        // This token was never added to validTokens, so the backend turns the report down.
        session("not-issued")
        val viewModel = feedbackViewModel()
        viewModel.onAction(FeedbackAction.SelectType(FeedbackType.Suggestion))
        viewModel.onAction(FeedbackAction.UpdateDescription("Dark mode please"))
        // Submit is enabled here without contact info, so type and description alone are enough.
        awaitState(viewModel) { it.submitEnabled }

        viewModel.onAction(FeedbackAction.Submit)

        val failed = awaitState(viewModel) { it.submissionFailed }
        // After the failure the view model is no longer submitting and keeps the typed
        // description, and no report reached the backend.
        assertEquals(false, failed.submitting)
        assertEquals("Dark mode please", failed.description)
        assertTrue(backend.feedbackReports.isEmpty())
    }

    @Test
    fun theDraftIsKeptRestoredAndDroppedOnLogout() {
        session("t1")
        // The app may have bound the lifecycle to its own login service already (the account runtime does).
        AndroidFeedbackDraftLifecycle.resetForTest()
        AndroidFeedbackDraftLifecycle.initialize(login)
        // An earlier sign-out of this account in the process (another test's) leaves its drafts closed until it signs in again.
        runBlocking { AndroidFeedbackDraftProvider.lifecycle.onAccountTransition(null, login.feedbackAccount()).await() }
        // The first view model stays alive; its edits reach the store only after the save
        // interval, hence the polling below.
        val first = feedbackViewModel()
        first.onAction(FeedbackAction.SelectType(FeedbackType.Crash))
        first.onAction(FeedbackAction.UpdateDescription("half written"))
        // edits are saved once the save interval has passed
        val account = login.feedbackAccount()
        val deadline = System.currentTimeMillis() + 30_000
        // Polls the store every 50 ms, for up to 30 s, until the saved description is non-empty.
        while (DefaultFeedbackDraftStore().load(account).description.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        // A second view model for the same account loads the saved draft, with both its
        // description and its type.
        val restored = awaitState(feedbackViewModel()) { it.description.isNotEmpty() }
        assertEquals("half written", restored.description)
        assertEquals(FeedbackType.Crash, restored.selectedType)

        // The fake's logout sends LOGGED_OUT to its registered listeners, which is how the
        // lifecycle bound by initialize learns of the sign-out.
        login.logout()
        runBlocking { AndroidFeedbackDraftLifecycle.awaitLatestTransition() }
        assertEquals(FeedbackDraft(), DefaultFeedbackDraftStore().load(account))
    }

    @Test
    fun anEditMadeJustBeforeTheScreenClosesIsKept() {
        session("t1")
        AndroidFeedbackDraftLifecycle.resetForTest()
        AndroidFeedbackDraftLifecycle.initialize(login)
        runBlocking { AndroidFeedbackDraftProvider.lifecycle.onAccountTransition(null, login.feedbackAccount()).await() }
        val store = ViewModelStore()
        // Placing the view model in a ViewModelStore lets clear() end it the way a closing screen
        // does.
        val viewModel = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = feedbackViewModel() as T
        })[FeedbackViewModel::class.java]
        viewModel.onAction(FeedbackAction.UpdateDescription("closed at once"))
        awaitState(viewModel) { it.description == "closed at once" }

        // the screen goes away before the save interval has passed
        store.clear()

        // A new coordinator opening the same account reads the draft, which shows the last edit
        // was saved when the store was cleared.
        val coordinator = AndroidFeedbackDraftLifecycle.coordinator(NoopFeedbackDomainObserver)
        val draft = runBlocking { withTimeout(10_000) { coordinator.open(login.feedbackAccount()) } }.draft
        assertEquals("closed at once", draft.description)
    }

    @Test
    fun anEnterpriseReportCarriesTheImageItUploaded() {
        session("t1")
        // A TOB account with a tenant makes this report an enterprise one; its upload key is
        // expected under "tob-report/assets/image/".
        login.info = AccountInfo("e1", AccountType.TOB, "tenant-1", "Acme", "e1@acme.test")
        // Makes the content URI below resolve to PickedImages, so the picker reads its name, size
        // and bytes from there.
        Robolectric.setupContentProvider(PickedImages::class.java, PickedImages.AUTHORITY)
        val context = RuntimeEnvironment.getApplication()
        val previewCache = AndroidFeedbackPreviewCache(context.cacheDir)
        // A registry whose onLaunch does nothing, so no system picker ever opens; initialResult
        // below supplies the picked URI.
        val launcher = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) = Unit
        }.register("pick", ActivityResultContracts.PickMultipleVisualMedia(9)) { }
        // as after the system picker returned one image
        val viewModel = feedbackViewModel(FeedbackMediaSessionFactory {
            FeedbackPlatformMediaSession(
                picker = AndroidFeedbackMediaPicker(
                    launcher = launcher,
                    contentResolver = context.contentResolver,
                    previewCache = previewCache,
                    initialResult = listOf(Uri.parse("content://${PickedImages.AUTHORITY}/shot.png")),
                ),
                uploadEngine = AndroidFeedbackUploadEngine(),
                deleteLocalPreview = previewCache::delete,
            )
        })
        viewModel.onAction(FeedbackAction.SelectType(FeedbackType.Bug))
        viewModel.onAction(FeedbackAction.UpdateDescription("The layout breaks"))
        viewModel.onAction(FeedbackAction.OpenPicker)
        // Waits until the single attachment has finished uploading, not just until submit is
        // enabled, so the report carries its object key.
        awaitState(viewModel) { it.submitEnabled && it.attachments.singleOrNull()?.status == FeedbackUploadStatus.Uploaded }

        viewModel.onAction(FeedbackAction.Submit)

        assertEquals(FeedbackEffect.SubmissionSucceeded, runBlocking { withTimeout(10_000) { viewModel.effects.first() } })
        // The report's only asset is an image whose objectKey names an object the backend stored;
        // those bytes must equal PickedImages.PNG.
        val asset = backend.feedbackReports.single().getAsJsonArray("issue_assets").single().asJsonObject
        assertEquals("image", asset.get("type").asString)
        val key = asset.get("objectKey").asString
        assertTrue(key, key.startsWith("tob-report/assets/image/") && key.endsWith(".png"))
        assertArrayEquals(PickedImages.PNG, backend.feedbackObjects.getValue(key))
    }

    /** The view model with the arguments CmpFeedbackFragment gives it. */
    private fun feedbackViewModel(mediaSessionFactory: FeedbackMediaSessionFactory = NoopFeedbackMediaSessionFactory): FeedbackViewModel {
        val loginService = ServiceManager.get().getService(ILoginService::class.java)
        // Without a login service the account falls back to public_cloud with an empty user id.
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
            mediaSessionFactory = mediaSessionFactory,
            alogUploader = FeedbackALogUploader { scene, from, to -> FeedbackALogUploader.Default.upload(scene, from, to) },
            observer = observer,
            nowMillis = System::currentTimeMillis,
        )
    }

    /**
     * Polls for up to 30 s; idling the main looper between reads lets main-thread work move the
     * state forward, and a timeout throws with the last state seen.
     */
    private fun awaitState(viewModel: FeedbackViewModel, condition: (FeedbackUiState) -> Boolean): FeedbackUiState {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.state.value.takeIf(condition)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("state never matched: ${viewModel.state.value}")
    }

    private fun session(token: String) {
        // Each call registers a new ISdkCommonHttp whose getToken returns the given token.
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = token
        })
    }

    /** The login module as feedback sees it: one consumer account until it signs out. */
    private class SignedInAccount : ILoginService {
        /**
         * A copy-on-write list lets logout notify listeners while others register or unregister.
         */
        private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
        var info = AccountInfo("u1", AccountType.TOC, "", "", "u1@example.com")

        override fun getAccountInfo(): AccountInfo = info

        override fun getXTToken(): String = "t1"

        /**
         * notifyCurrentStatus is ignored: a listener hears only about changes after it registers.
         */
        override fun registerAccountStatusChangeListener(listener: IAccountStatusListener, notifyCurrentStatus: Boolean) {
            listeners += listener
        }

        override fun unregisterAccountStatusChangeListener(listener: IAccountStatusListener) {
            listeners -= listener
        }

        /**
         * The force flag, callback and reason are ignored; every logout goes through the same
         * path.
         */
        override fun logout(force: Boolean, callback: IAccountCallback?, reason: String?) = logout()

        fun logout() {
            // Clears the account to an empty id before notifying, so listeners that read
            // getAccountInfo see it signed out.
            info = AccountInfo("", AccountType.TOC, "", "", "")
            listeners.forEach { it.onAccountStatusChanged(AccountStatus.LOGGED_OUT, "") }
        }
    }

    /** What the system photo picker hands back: one PNG behind a content URI. */
    class PickedImages : ContentProvider() {
        override fun onCreate() = true

        /**
         * Returns one row with display name and size, which is all the picker can learn about the
         * image from this provider.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("shot.png", PNG.size.toLong())) }

        override fun getType(uri: Uri) = "image/png"

        /**
         * Every open writes the bytes to a new temp file and hands it back read-only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("picked", ".png").apply { writeBytes(PNG) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            const val AUTHORITY = "feedback.test.media"
            /**
             * Eight fixed leading bytes followed by 100 bytes counting 0 to 99; the stored object
             * is compared to them byte for byte.
             */
            val PNG = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) + ByteArray(100) { it.toByte() }
        }
    }
}
