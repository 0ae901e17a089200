/*
 * Turns a feedback session repository's domain state into FeedbackUiState and hands the screen's
 * actions and picked media to that session. The public constructor builds a
 * DefaultFeedbackSessionRepository wired to the view model's own viewModelScope, creating a
 * FeedbackDraftCoordinator when no draft repository is given. The session's domain state flows
 * through toUiState into a StateFlow, while its effects pass through unchanged. Closing the
 * session is tied to the view model's lifecycle.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bytedance.trae.kmp.home.setting.feedback.DefaultFeedbackDraftStore
import com.bytedance.trae.kmp.home.setting.feedback.DefaultFeedbackSessionRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackALogUploader
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDomainObserver
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDomainState
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftCoordinator
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftStore
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackMediaSessionFactory
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackPickedMedia
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackSessionRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackUploadStatus
import com.bytedance.trae.kmp.home.setting.feedback.NoopFeedbackDomainObserver
import com.bytedance.trae.kmp.home.setting.feedback.NoopFeedbackMediaSessionFactory
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The private constructor takes a factory rather than a built repository so the repository can be
 * created with this view model as owner and use its viewModelScope.
 */
class FeedbackViewModel private constructor(
    repositoryFactory: (ViewModel) -> FeedbackSessionRepository,
) : ViewModel() {
    /**
     * Must stay declared above state, because Kotlin initializes properties in order and state
     * reads session while it is being built.
     */
    private val session: FeedbackSessionRepository = repositoryFactory(this).also { repository ->
        addCloseable { repository.close() }
    }
    /**
     * Eagerly starts collecting in viewModelScope at once, and initialValue is mapped from the
     * session's current value, so readers get a full UI state before any new emission.
     */
    val state: StateFlow<FeedbackUiState> = session.state
        .map { toUiState(it) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = toUiState(session.state.value),
        )
    /**
     * One-shot effects come straight from the session with no mapping or buffering added here.
     */
    val effects: Flow<FeedbackEffect> = session.effects

    /**
     * Every collaborator has a default. The draft coordinator and session repository share the
     * owner's viewModelScope and repositoryDispatcher, and an explicit draftRepository replaces
     * the coordinator entirely.
     */
    constructor(
        account: FeedbackAccount = FeedbackAccount("", ""),
        repository: FeedbackRepository = NoopFeedbackRepository,
        draftStore: FeedbackDraftStore = DefaultFeedbackDraftStore(),
        draftRepository: FeedbackDraftRepository? = null,
        mediaSessionFactory: FeedbackMediaSessionFactory = NoopFeedbackMediaSessionFactory,
        alogUploader: FeedbackALogUploader = FeedbackALogUploader.None,
        observer: FeedbackDomainObserver = NoopFeedbackDomainObserver,
        repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        nowMillis: () -> Long = { 0L },
        taskDomainRepository: TaskDomainRepository? = null,
    ) : this({ owner ->
        DefaultFeedbackSessionRepository(
            account = account,
            remote = repository,
            draftRepository = draftRepository ?: FeedbackDraftCoordinator(
                draftStore = draftStore,
                ownerScope = owner.viewModelScope,
                repositoryDispatcher = repositoryDispatcher,
            ),
            mediaSessionFactory = mediaSessionFactory,
            alogUploader = alogUploader,
            observer = observer,
            ownerScope = owner.viewModelScope,
            repositoryDispatcher = repositoryDispatcher,
            nowMillis = nowMillis,
            taskDomainRepository = taskDomainRepository,
        )
    })

    /**
     * Copies the domain fields across, renaming submitFailed to submissionFailed, and derives the
     * two flags. With a type chosen, a blank description such as "  " keeps submit off. With no
     * attachments, all() is true, so they never block submitting. Eight attachments still allow
     * adding one, nine do not.
     */
    private fun toUiState(domain: FeedbackDomainState): FeedbackUiState = FeedbackUiState(
        selectedType = domain.selectedType,
        description = domain.description,
        contactInfo = domain.contactInfo,
        attachments = domain.attachments,
        submitting = domain.submitting,
        submissionFailed = domain.submitFailed,
        // Submitting requires a type, a non-blank description and every attachment uploaded.
        submitEnabled = !domain.submitting &&
            domain.selectedType != null &&
            domain.description.isNotBlank() &&
            domain.attachments.all { it.status == FeedbackUploadStatus.Uploaded },
        // At most 9 attachments are allowed.
        canAddAttachment = domain.attachments.size < 9,
    )

    /**
     * Actions go to the session unchanged, and any state change comes back through state.
     */
    fun onAction(action: FeedbackAction) = session.dispatch(action)

    fun onMediaPicked(media: List<FeedbackPickedMedia>) = session.onMediaPicked(media)

    /**
     * The session is closed here as well as through the closeable registered when it was created.
     */
    override fun onCleared() {
        session.close()
        super.onCleared()
    }
}
