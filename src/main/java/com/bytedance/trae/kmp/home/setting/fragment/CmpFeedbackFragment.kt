/*
 * Hosts the Compose feedback screen inside a settings sheet and wires a FeedbackViewModel to
 * Android services. The photo-picker activity result is routed to an AndroidFeedbackMediaPicker
 * that the view model's media session factory creates later. Until that picker exists, a result
 * waits in pendingPickedUris. pickerInFlight and pendingPickedUris survive recreation through the
 * saved-state bundle, and RenderContent re-opens the picker when either was restored. Submission
 * success arrives as a view-model effect, which shows a toast and pops the parent sheet's
 * navigator.
 */
package com.bytedance.trae.kmp.home.setting.fragment

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.home.R
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.trae_feedback_submit_success
import com.bytedance.trae.kmp.home.setting.CmpAccountSettingsBottomSheet
import com.bytedance.trae.kmp.home.setting.feedback.DefaultFeedbackDraftStore
import com.bytedance.trae.kmp.home.setting.feedback.DefaultFeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackALogUploader
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackMediaSessionFactory
import com.bytedance.trae.kmp.home.setting.feedback.NoopFeedbackDomainObserver
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidConversationFeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftLifecycle
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackMediaPicker
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackPreviewCache
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackUploadEngine
import com.bytedance.trae.kmp.home.setting.feedback.platform.FeedbackPlatformMediaSession
import com.bytedance.trae.kmp.home.setting.feedback.platform.feedbackAccount
import com.bytedance.trae.kmp.home.setting.ui.FeedbackContent
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackEffect
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackViewModel
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.util.concurrent.atomic.AtomicReference

class CmpFeedbackFragment : TraeComposeSheetContentFragment() {
    override val titleResId: Int = R.string.trae_setting_feedback
    override val composeViewId: Int = R.id.cmp_feedback_root
    override val navigationLevel: TraeNavigationLevel = TraeNavigationLevel.Child

    /**
     * Set by the media session factory and cleared in onDestroyView; the launcher callback reads
     * it to choose between delivering and stashing a result.
     */
    private val mediaPicker = AtomicReference<AndroidFeedbackMediaPicker?>()
    /**
     * True from the moment the user asks to add an attachment until the launcher returns, so a
     * recreation in between can resume the request.
     */
    private var pickerInFlight: Boolean = false
    private var pendingPickedUris: List<Uri>? = null
    /**
     * Tracks the view model of the current composition so the launcher and back handling can
     * dispatch actions; it is null while no view is shown.
     */
    var activeViewModel: FeedbackViewModel? = null

    /**
     * Registered as a property initializer, so registration happens at construction, before the
     * fragment starts; 9 caps how many items the system picker lets the user select.
     */
    private val pickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(9)
    ) { uris ->
        pickerInFlight = false
        val picker = mediaPicker.get()
        if (picker != null) {
            picker.deliverResult(uris)
        } else {
            // No picker yet: keep the result until the media session is created
            pendingPickedUris = uris
            // Dispatching OpenPicker lets the view model start a media session; that session's
            // picker then receives the stashed URIs as its initialResult.
            activeViewModel?.onAction(FeedbackAction.OpenPicker)
        }
    }

    companion object {
        fun newInstance(): CmpFeedbackFragment = CmpFeedbackFragment()

        private const val STATE_PICKER_IN_FLIGHT = "feedback_picker_in_flight"

        private const val STATE_PENDING_PICKED_URIS = "feedback_pending_picked_uris"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comparing with true turns a missing bundle or key into false.
        pickerInFlight = savedInstanceState?.getBoolean(STATE_PICKER_IN_FLIGHT) == true
        pendingPickedUris = savedInstanceState?.getStringArrayList(STATE_PENDING_PICKED_URIS)
            ?.map(Uri::parse)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_PICKER_IN_FLIGHT, pickerInFlight)
        // The key is written only when URIs are pending, so onCreate restores null rather than an
        // empty list.
        pendingPickedUris?.let { uris ->
            outState.putStringArrayList(
                STATE_PENDING_PICKED_URIS,
                ArrayList(uris.map(Uri::toString))
            )
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Clearing both references makes a picker result that arrives without a view fall into the
        // stash branch, and no action is dispatched for it.
        mediaPicker.set(null)
        activeViewModel = null
        super.onDestroyView()
    }

    override fun onBackAction() {
        // Close is dispatched before the base back handling runs.
        activeViewModel?.onAction(FeedbackAction.Close)
        super.onBackAction()
    }

    @Composable
    override fun RenderContent() {
        // The view model is scoped to the view lifecycle owner, so it lives only as long as this
        // view.
        val viewModelStoreOwner = viewLifecycleOwner as ViewModelStoreOwner
        // Computed once on first composition, right after onCreate restored the saved flags; later
        // changes to the fields do not recompute it.
        val shouldReopenPicker = remember {
            pickerInFlight || pendingPickedUris != null
        }
        val viewModel = remember(viewModelStoreOwner) {
            ViewModelProvider(
                owner = viewModelStoreOwner,
                factory = feedbackViewModelFactory(),
            ).get(FeedbackViewModel::class.java)
        }
        DisposableEffect(viewModel) {
            activeViewModel = viewModel
            onDispose {
                // The identity check keeps a disposal of an older view model from clearing a newer
                // one that has already registered.
                if (activeViewModel === viewModel) {
                    activeViewModel = null
                }
            }
        }
        val state by viewModel.state.collectAsStateWithLifecycle()
        val submitSuccess = kmpStringResource(Res.string.trae_feedback_submit_success)
        val lifecycleOwner = LocalLifecycleOwner.current
        FeedbackContent(
            state = state,
            onAction = viewModel::onAction,
            onAddAttachment = {
                pickerInFlight = true
                viewModel.onAction(FeedbackAction.OpenPicker)
            },
            onSubmit = { viewModel.onAction(FeedbackAction.Submit) },
        )
        // Runs once per view model. It opens the picker again so the new media session is built
        // with the restored initialResult and resumePendingRequest.
        LaunchedEffect(viewModel, shouldReopenPicker) {
            if (shouldReopenPicker) {
                viewModel.onAction(FeedbackAction.OpenPicker)
            }
        }
        LaunchedEffect(viewModel, submitSuccess, lifecycleOwner) {
            // Effects are collected only while the view is resumed, and collection restarts on
            // each resume.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.effects.collect { effect ->
                    when (effect) {
                        FeedbackEffect.SubmissionSucceeded -> {
                            CustomToast.showShort(requireContext(), submitSuccess)
                            // Nothing is popped when the parent is not a
                            // CmpAccountSettingsBottomSheet.
                            cmpSheet()?.navigator?.pop()
                        }
                    }
                }
            }
        }
    }

    private fun feedbackViewModelFactory(): ViewModelProvider.Factory {
        val loginService = ServiceManager.get().getService(ILoginService::class.java)
        // Without a login service or a feedback account, an account with an empty userId is used.
        val account = loginService?.feedbackAccount() ?: FeedbackAccount(
            accountType = "public_cloud",
            userId = "",
        )
        val observer = NoopFeedbackDomainObserver
        val draftStore = DefaultFeedbackDraftStore(observer = observer)
        val repository = AndroidConversationFeedbackRepository(
            delegate = DefaultFeedbackRepository(
                httpClient = AndroidKmpHttpClientFactory.get(),
                hostInfo = KmpHostEnvironment,
                enterpriseTokenProvider = { loginService?.getXTToken().orEmpty() },
                nowMillis = System::currentTimeMillis,
            ),
        )
        // The lambda runs whenever the view model asks for a session. requireContext throws if the
        // fragment is detached at that moment.
        val mediaSessionFactory = FeedbackMediaSessionFactory {
            val previewCache = AndroidFeedbackPreviewCache(requireContext().cacheDir)
            val picker = AndroidFeedbackMediaPicker(
                launcher = pickerLauncher,
                contentResolver = requireContext().contentResolver,
                previewCache = previewCache,
                initialResult = pendingPickedUris.also { pendingPickedUris = null },
                resumePendingRequest = pickerInFlight,
            ).also(mediaPicker::set)
            FeedbackPlatformMediaSession(
                picker = picker,
                uploadEngine = AndroidFeedbackUploadEngine(),
                deleteLocalPreview = previewCache::delete,
            )
        }
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any other model class throws IllegalStateException, which keeps the unchecked
                // cast below consistent.
                check(modelClass == FeedbackViewModel::class.java)
                return FeedbackViewModel(
                    account = account,
                    repository = repository,
                    draftStore = draftStore,
                    draftRepository = AndroidFeedbackDraftLifecycle.coordinator(observer),
                    mediaSessionFactory = mediaSessionFactory,
                    alogUploader = FeedbackALogUploader { scene, from, to ->
                        FeedbackALogUploader.Default.upload(scene, from, to)
                    },
                    observer = observer,
                    nowMillis = System::currentTimeMillis,
                ) as T
            }
        }
    }

    private fun cmpSheet(): CmpAccountSettingsBottomSheet? =
        parentFragment as? CmpAccountSettingsBottomSheet
}
