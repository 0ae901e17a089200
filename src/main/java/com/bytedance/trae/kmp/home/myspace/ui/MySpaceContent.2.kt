package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_my_space_load_failed
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_cloud_hint
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_service_hint
import com.bytedance.trae.home.generated.resources.cmp_my_space_share_failed
import com.bytedance.trae.home.generated.resources.cmp_my_space_untitled_document
import com.bytedance.trae.home.generated.resources.solo_toast_pin_failed
import com.bytedance.trae.home.generated.resources.solo_toast_pin_success
import com.bytedance.trae.home.generated.resources.solo_toast_unpin_failed
import com.bytedance.trae.home.generated.resources.solo_toast_unpin_success
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceEffect
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceHostController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceSearchController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModeController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.performance.TraeFpsScene
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_link_copied
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import kotlinx.coroutines.flow.collectLatest
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes

// Binds the controllers to the view model, runs the screen's effects and renders MySpaceContent.
@Composable
fun MySpaceScreen(
    viewModel: MySpaceViewModel,
    state: MySpaceUiState,
    viewModeController: MySpaceViewModeController,
    searchController: MySpaceSearchController,
    hostController: MySpaceHostController,
    modifier: Modifier = Modifier,
) {
    TraeFpsScene("my_space")
    val cloudGridState = rememberLazyGridState()
    val larkListState = rememberLazyListState()
    val pcListState = rememberLazyListState()
    val artifactStates by viewModel.artifactImageStates.collectAsState()
    viewModeController.bind { viewModel.onAction(MySpaceAction.SelectViewMode(it)) }
    searchController.bind(
        onActivate = { viewModel.onAction(MySpaceAction.ActivateSearch) },
        onQueryChange = { viewModel.onAction(MySpaceAction.UpdateSearchQuery(it)) },
        onExit = { viewModel.onAction(MySpaceAction.ExitSearch) },
    )
    // Pushes the mode to the controller only when it changes, not on every recomposition.
    LaunchedEffect(state.viewMode) { viewModeController.update(state.viewMode) }
    LaunchedEffect(state.selectedTab, state.isSearchActive) {
        // The mode switch shows only on the Cloud tab and is hidden while search is active.
        viewModeController.updateModeSwitchVisible(state.selectedTab == MySpaceTab.Cloud && !state.isSearchActive)
    }
    LaunchedEffect(state.isSearchActive) { searchController.update(state.isSearchActive) }
    hostController.bindLibraryResultReporter(viewModel::reportHostLibraryResult)
    val pinSuccessText = kmpStringResource(Res.string.solo_toast_pin_success)
    val pinFailedText = kmpStringResource(Res.string.solo_toast_pin_failed)
    val unpinSuccessText = kmpStringResource(Res.string.solo_toast_unpin_success)
    val unpinFailedText = kmpStringResource(Res.string.solo_toast_unpin_failed)
    val loadFailedText = kmpStringResource(Res.string.cmp_my_space_load_failed)
    val shareFailedText = kmpStringResource(Res.string.cmp_my_space_share_failed)
    val larkTitle = mySpaceLarkTitle()
    // Only the Lark hint embeds the Lark title; Cloud and Pc share one hint.
    val searchPlaceholder = when (state.selectedTab) {
        MySpaceTab.Lark -> kmpStringResource(Res.string.cmp_my_space_search_service_hint, larkTitle)
        MySpaceTab.Cloud,
        MySpaceTab.Pc -> kmpStringResource(Res.string.cmp_my_space_search_cloud_hint)
    }
    val linkCopiedText = kmpStringResource(UiRes.string.trae_common_link_copied)
    val untitledDocumentText = kmpStringResource(Res.string.cmp_my_space_untitled_document)
    // Keyed on the text, so the placeholder is pushed again whenever the tab or locale changes it.
    LaunchedEffect(searchPlaceholder) {
        searchController.updatePlaceholder(searchPlaceholder)
    }
    // Read through State so the long-lived effect collector sees the current text after a locale
    // change without restarting collection.
    val latestLinkCopiedText = rememberUpdatedState(linkCopiedText)
    // Holds the toast text for each plain effect, refreshed on every recomposition for the same
    // reason as above.
    val latestEffectMessages = rememberUpdatedState(
        mapOf(
            MySpaceEffect.LoadFailed to loadFailedText,
            MySpaceEffect.PinSucceeded to pinSuccessText,
            MySpaceEffect.PinFailed to pinFailedText,
            MySpaceEffect.UnpinSucceeded to unpinSuccessText,
            MySpaceEffect.UnpinFailed to unpinFailedText,
            MySpaceEffect.ShareFailed to shareFailedText,
        )
    )
    // Keyed only on the view model, so collection survives recomposition and restarts only for a
    // new view model. collectLatest cancels handling of the previous effect when a new one
    // arrives, so an unfinished scroll or open can be cut short.
    LaunchedEffect(viewModel) {
        viewModel.effects.collectLatest { effect ->
            when (effect) {
                MySpaceEffect.FocusSearch -> {
                    // All three lists are reset so whichever tab is shown starts at the top. Each
                    // call suspends until its animation ends, so the lists scroll one after
                    // another.
                    cloudGridState.animateScrollToItem(0)
                    larkListState.animateScrollToItem(0)
                    pcListState.animateScrollToItem(0)
                }

                MySpaceEffect.LoadFailed,
                MySpaceEffect.PinSucceeded,
                MySpaceEffect.PinFailed,
                MySpaceEffect.UnpinSucceeded,
                MySpaceEffect.UnpinFailed,
                MySpaceEffect.ShareFailed,
                -> {
                    // A lookup miss shows no toast; the map above covers all six effects listed
                    // here.
                    latestEffectMessages.value[effect]?.let { message ->
                        hostController.showToast(message)
                    }
                }

                is MySpaceEffect.OpenDocument -> {
                    hostController.openDocument(
                        document = effect.document,
                        fallbackTitle = untitledDocumentText,
                        context = effect.context,
                    )
                }

                is MySpaceEffect.CopyDocumentLink -> {
                    hostController.copyText(effect.link)
                    // The toast is shown only after copyText returns.
                    hostController.showToast(latestLinkCopiedText.value)
                }
            }
        }
    }
    MySpaceContent(
        state = state,
        onAction = viewModel::onAction,
        cloudGridState = cloudGridState,
        larkListState = larkListState,
        pcListState = pcListState,
        artifactImageStates = artifactStates,
        onRetainArtifactImage = viewModel::retainArtifactImage,
        onReleaseArtifactImage = viewModel::releaseArtifactImage,
        onArtifactImageLoadError = viewModel::onArtifactImageLoadFailed,
        modifier = modifier,
    )
}
