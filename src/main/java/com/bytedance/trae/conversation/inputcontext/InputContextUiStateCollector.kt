/*
 * Renders each picker UI state into the sheet's views. It first sets the parts shared by all
 * states: the authorization panel, search box, left title-bar action, list and loading spinner. A
 * when branch then fills in the views for each state. Content goes to the adapter, and a callback
 * then restores saved scroll, ends a pending directory transition, reports to the result tracker
 * and may request the next page. Empty, Error and Unavailable reuse one state panel through
 * sheet.showState. AuthorizationRequired shows either the inline authorization panel or, for
 * connector-flow sources, the state panel with an action.
 */
package com.bytedance.trae.conversation.inputcontext

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.common_ui.R
import com.bytedance.trae.conversation.R as ConversationR
import com.bytedance.trae.multilanguage.R as MultilanguageR
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class InputContextUiStateCollector(
    private val sheet: InputContextPickerBottomSheet,
    private val authorizationContainer: LinearLayout,
    private val searchContainer: View,
    private val searchVisibilityController: InputContextSearchVisibilityController,
    private val titleBar: TraeTitleBar,
    private val recycler: RecyclerView,
    private val projectFilesDirectoryTransitionPending: Ref.BooleanRef,
    private val loading: ImageView,
    private val stateContainer: LinearLayout,
    private val appendContainer: LinearLayout,
    private val adapter: InputContextPickerAdapter,
    private val appendLoading: ImageView,
    private val appendRetry: TextView,
    private val stateIcon: ImageView,
    private val stateMessage: TextView,
    private val stateSubtitle: TextView,
    private val stateAction: TextView,
    private val authorizationConfirm: TextView,
    private val layoutManager: LinearLayoutManager,
) : FlowCollector<InputContextPickerUiState> {
    override suspend fun emit(state: InputContextPickerUiState) {
        // There are two authorization layouts. Connector-flow sources use the state panel and keep
        // the back action; other sources show the dedicated container and switch the left action
        // to close.
        val authorizationRequired = state is InputContextPickerUiState.AuthorizationRequired
        val larkAuth = authorizationRequired && sheet.source.usesLarkConnectorAuthorizationFlow()
        authorizationContainer.isVisible = authorizationRequired && !larkAuth
        searchContainer.isVisible = searchVisibilityController.shouldShow(state)
        titleBar.setLeftAction(if (authorizationRequired && !larkAuth) TraeTitleBar.Action.CLOSE else TraeTitleBar.Action.BACK)
        // The listener is replaced on every emission, so it captures this state's flags. With the
        // inline authorization panel, the left action only dismisses. Otherwise it tries in-sheet
        // back navigation first and dismisses when navigateBack returns false.
        titleBar.onLeftActionClickListener = {
            if (!authorizationRequired || larkAuth) {
                if (!sheet.navigateBack(projectFilesDirectoryTransitionPending, recycler)) {
                    sheet.dismiss()
                }
            } else {
                sheet.dismiss()
            }
        }
        // While a directory transition is pending, the list stays hidden even for Content. The
        // submit callback below clears the flag and shows it.
        recycler.isVisible = state is InputContextPickerUiState.Content &&
            !projectFilesDirectoryTransitionPending.element
        loading.isVisible = state == InputContextPickerUiState.Loading
        // The spinner animation starts only for Loading and is stopped on every other state.
        if (state == InputContextPickerUiState.Loading) {
            sheet.startLoadingAnimation(loading)
        } else {
            sheet.stopLoadingAnimation(loading)
        }
        when (state) {
            InputContextPickerUiState.Loading -> {
                stateContainer.isVisible = false
                appendContainer.isVisible = false
            }
            is InputContextPickerUiState.Content -> {
                stateContainer.isVisible = false
                // Only blank queries (empty or whitespace) complete the tracker's request with the
                // item count. A search for "ab" that returns 3 items reports nothing here.
                if (state.query.isBlank()) {
                    sheet.referenceResultTracker?.completeRequest(state.items.size)
                }
                // The follow-up steps are given to submitItems as a callback rather than run
                // inline, so they happen when the adapter invokes it.
                adapter.submitItems(state.items, state.query) {
                    // A saved scroll state is cleared before it is applied, so a later emission
                    // cannot restore it a second time.
                    sheet.pendingProjectFilesScrollState?.let { scrollState ->
                        sheet.pendingProjectFilesScrollState = null
                        layoutManager.onRestoreInstanceState(scrollState)
                    }
                    // This reveals the list that was kept hidden above while the transition flag
                    // was set.
                    if (projectFilesDirectoryTransitionPending.element) {
                        projectFilesDirectoryTransitionPending.element = false
                        recycler.isVisible = true
                    }
                    sheet.referenceResultTracker?.reportOnNextPreDraw(recycler)
                    // Load the next page once the list no longer fills the viewport.
                    recycler.post {
                        // The check runs in a posted runnable so it reads the list after it has
                        // been laid out. All three conditions must hold: a next-page token exists,
                        // appendState is Idle, and canScrollVertically(1) is false, meaning the
                        // list cannot scroll further down.
                        if (
                            state.nextPageToken != null &&
                            state.appendState == InputContextAppendState.Idle &&
                            !recycler.canScrollVertically(1)
                        ) {
                            sheet.viewModel.loadNextPage()
                        }
                    }
                }
                // The paging footer follows appendState on every Content emission.
                sheet.renderAppendState(
                    appendState = state.appendState,
                    container = appendContainer,
                    loading = appendLoading,
                    retry = appendRetry,
                )
            }
            is InputContextPickerUiState.Empty -> {
                appendContainer.isVisible = false
                // Icon, title and subtitle are chosen from the source, and the title and subtitle
                // also receive the query.
                sheet.showState(
                    container = stateContainer,
                    imageView = stateIcon,
                    messageView = stateMessage,
                    subtitleView = stateSubtitle,
                    actionView = stateAction,
                    iconRes = sheet.emptyIconFor(sheet.source),
                    title = sheet.emptyTitleFor(sheet.source, state.query),
                    subtitle = sheet.emptySubtitleFor(sheet.source, state.query),
                    iconTint = R.color.trae_icon_icon_disabled,
                )
            }
            is InputContextPickerUiState.Error -> {
                appendContainer.isVisible = false
                // The retry action appears only when retryable is true; otherwise action is null.
                // Retrying begins a new tracker request before asking the view model to reload the
                // first page.
                sheet.showState(
                    container = stateContainer,
                    imageView = stateIcon,
                    messageView = stateMessage,
                    subtitleView = stateSubtitle,
                    actionView = stateAction,
                    iconRes = ConversationR.drawable.face_error,
                    title = sheet.getString(MultilanguageR.string.trae_input_context_try_again),
                    action = if (state.retryable) sheet.getString(MultilanguageR.string.trae_message_menu_retry) else null,
                    onActionClick = {
                        sheet.referenceResultTracker?.beginRequest()
                        sheet.viewModel.retryInitial()
                    },
                )
            }
            is InputContextPickerUiState.Unavailable -> {
                appendContainer.isVisible = false
                // Uses the same panel and title as Error but passes no action or click handler.
                sheet.showState(
                    container = stateContainer,
                    imageView = stateIcon,
                    messageView = stateMessage,
                    subtitleView = stateSubtitle,
                    actionView = stateAction,
                    iconRes = ConversationR.drawable.face_error,
                    title = sheet.getString(MultilanguageR.string.trae_input_context_try_again),
                )
            }
            is InputContextPickerUiState.AuthorizationRequired -> {
                appendContainer.isVisible = false
                if (larkAuth) {
                    sheet.showState(
                        container = stateContainer,
                        imageView = stateIcon,
                        messageView = stateMessage,
                        subtitleView = stateSubtitle,
                        actionView = stateAction,
                        iconRes = sheet.emptyIconFor(sheet.source),
                        title = sheet.getString(MultilanguageR.string.trae_input_context_lark_auth_title),
                        action = sheet.getString(MultilanguageR.string.trae_input_context_lark_auth_confirm),
                        onActionClick = { sheet.startAuthorization(state) },
                    )
                    // The flag is set before posting, so a repeated emission of this state cannot
                    // queue a second automatic launch.
                    if (!sheet.authorizationAutoLaunchAttempted) {
                        sheet.authorizationAutoLaunchAttempted = true
                        stateAction.post {
                            // The state may have changed before the posted runnable runs, so
                            // authorization starts only if the current state still equals this
                            // one.
                            if (sheet.viewModel.state.value == state) {
                                sheet.startAuthorization(state)
                            }
                        }
                    }
                } else {
                    // Inline panel: the state panel is hidden, and the confirm listener is rebound
                    // so it starts authorization for this state.
                    stateContainer.isVisible = false
                    authorizationConfirm.setOnClickListener { sheet.startAuthorization(state) }
                }
            }
        }
    }

}
