/*
 * Builds the My Space screen in Compose. MySpaceScreen binds the view-mode, search and host
 * controllers to MySpaceViewModel, forwards one-shot effects to handleMySpaceEffect, and passes
 * the current MySpaceUiState to MySpaceContent. Below that, every composable reads only that state
 * and reports user input as MySpaceAction values through onAction; locally it keeps just scroll
 * states, click handlers and measured positions. The Cloud tab shows search results, an empty
 * message, a two-column grid or a list with pinned and library sections. The Lark tab moves from
 * an authorization check to a prompt to a list. Grid thumbnails are retained and released per
 * artifact id, and the more menu is anchored at the tapped button's centre.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_artifact_grid
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_artifact_list
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_auth_link
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_cloud
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_html
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_image
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark_doc
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_link
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_more
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_new_chat
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_open_task
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pin
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pinned
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_share
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_video
import com.bytedance.trae.home.generated.resources.cmp_my_space_cloud
import com.bytedance.trae.home.generated.resources.cmp_my_space_connect_feishu
import com.bytedance.trae.home.generated.resources.cmp_my_space_copy_link
import com.bytedance.trae.home.generated.resources.cmp_my_space_empty
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu_link_unavailable
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu_no_permission
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark_auth_body
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark_auth_title
import com.bytedance.trae.home.generated.resources.cmp_my_space_library
import com.bytedance.trae.home.generated.resources.cmp_my_space_load_failed
import com.bytedance.trae.home.generated.resources.cmp_my_space_open_in_task
import com.bytedance.trae.home.generated.resources.cmp_my_space_pin
import com.bytedance.trae.home.generated.resources.cmp_my_space_pinned
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_cloud_hint
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_empty_format
import com.bytedance.trae.home.generated.resources.cmp_my_space_search_service_hint
import com.bytedance.trae.home.generated.resources.cmp_my_space_share
import com.bytedance.trae.home.generated.resources.cmp_my_space_share_failed
import com.bytedance.trae.home.generated.resources.cmp_my_space_start_new_chat
import com.bytedance.trae.home.generated.resources.cmp_my_space_unpin
import com.bytedance.trae.home.generated.resources.cmp_my_space_untitled_document
import com.bytedance.trae.home.generated.resources.solo_toast_pin_failed
import com.bytedance.trae.home.generated.resources.solo_toast_pin_success
import com.bytedance.trae.home.generated.resources.solo_toast_unpin_failed
import com.bytedance.trae.home.generated.resources.solo_toast_unpin_success
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImage
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceFeishuStatus
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceEffect
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceHostController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceMenuState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceSearchController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewMode
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModeController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.performance.TraeFpsScene
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.components.TraeContextMenuItem
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPopup
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPosition
import com.bytedance.trae.kmp.ui.components.TraeLoadMoreEffect
import com.bytedance.trae.kmp.ui.components.TraePullToRefreshBox
import com.bytedance.trae.kmp.ui.generated.resources.Res as TraeUiRes
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_link_copied
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_video_play
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.format.char
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource

/**
 * Upper bound of a colour channel in the 0..255 units that the offset column of a Compose
 * ColorMatrix uses; feishuDisabledColorFilter multiplies it by (1 - scale) to get the offset added
 * to each of red, green and blue.
 */
private const val COLOR_MATRIX_CHANNEL_MAX = 255f
private const val MY_SPACE_FPS_SCENE = "my_space"
private const val LUMA_RED = 0.213f
private const val LUMA_GREEN = 0.715f
private const val LUMA_BLUE = 0.072f
private const val FEISHU_BLUE_LUMINANCE = 0.4365137f
/**
 * Size of every MySpaceLoadingIndicator. The 8dp top padding below places the first-page indicator
 * just under the top edge of whichever container aligns it.
 */
private val MySpaceLoadingSize = 20.dp
private val MySpaceInitialLoadingTopPadding = 8.dp
internal val MySpaceEmptyIconSize = 48.dp
internal val MySpaceEmptyIconRadius = 12.dp
internal val MySpaceEmptyIconBorderWidth = 1.dp
internal val MySpaceEmptyIconGraphicSize = 24.dp
internal val MySpaceEmptySpacing = 16.dp
/**
 * A grid card is MySpaceGridThumbnailHeight (178dp) plus this 59dp details strip, so each card is
 * a fixed 237dp tall. The 1dp divider is drawn inside the strip and adds no height.
 */
private val MySpaceGridDetailsHeight = 59.dp
private val MySpaceGridDividerHeight = 1.dp
private val MySpaceGridDetailsPadding = 8.dp
private val MySpaceGridArtifactTitleGap = 4.dp
private val MySpaceGridTitleMoreGap = 8.dp
/**
 * Used both for the more button's box and for its icon, so the tappable area is exactly the 20dp
 * icon.
 */
private val MySpaceArtifactMoreIconSize = 20.dp
private val MySpaceMoreMenuHorizontalMargin = 16.dp
/**
 * The play badge is a 36dp circle (corner radius 36 / 2 = 18dp) with 8dp padding. That leaves
 * exactly the 20dp needed for the centred play icon.
 */
private val MySpaceVideoPlayButtonSize = 36.dp
private val MySpaceVideoPlayIconSize = 20.dp
/**
 * The 16dp outer padding applies to the whole prompt, including the full-width connect button. The
 * extra 32dp applies only to the icon row and text block, so the text wraps 64dp narrower than the
 * button.
 */
private val MySpaceLarkAuthHorizontalPadding = 16.dp
private val MySpaceLarkAuthContentPadding = 32.dp
private val MySpaceLarkAuthIconSize = 60.dp
internal val MySpaceLarkAuthTraeLogoWidth = 36.dp
internal val MySpaceLarkAuthTraeLogoHeight = 26.dp
internal val MySpaceLarkAuthDocIconSize = 36.dp
private val MySpaceLarkAuthIconRadius = 15.dp
private val MySpaceLarkAuthIconBorderWidth = 1.dp
private val MySpaceLarkAuthIconRowGap = 12.dp
private val MySpaceLarkAuthLinkWidth = 32.dp
private val MySpaceLarkAuthTextGap = 4.dp
private val MySpaceLarkAuthButtonHeight = 48.dp
private val MySpaceLarkAuthButtonRadius = 16.dp
private val MySpaceLarkAuthButtonTopGap = 36.dp
private val MySpaceLarkAuthContentGap = 24.dp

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
    // The scroll states are hoisted here so they outlive tab and mode switches and can also be
    // handed to handleMySpaceEffect. cloudGridState backs the Cloud grid and pcListState the Cloud
    // list. larkListState backs both the Lark list and the Cloud search list; only one of these is
    // ever composed, because they belong to different tabs.
    val cloudGridState = rememberLazyGridState()
    val larkListState = rememberLazyListState()
    val pcListState = rememberLazyListState()
    // Artifact image states keyed by artifact id. Each new map recomposes the grid, and every card
    // looks up its own ArtifactImageUiState by id.
    val artifactStates by viewModel.artifactImageStates.collectAsState()
    // These bind calls, like bindLibraryResultReporter below, run on every recomposition of this
    // function rather than inside an effect. Each one hands a controller callbacks that turn host
    // events into view-model actions.
    viewModeController.bind { viewModel.onAction(MySpaceAction.SelectViewMode(it)) }
    searchController.bind(
        onActivate = { viewModel.onAction(MySpaceAction.ActivateSearch) },
        onQueryChanged = { viewModel.onAction(MySpaceAction.UpdateSearchQuery(it)) },
        onExit = { viewModel.onAction(MySpaceAction.ExitSearch) },
    )
    // These effects push state the other way, from the view model into the controllers. Each
    // restarts only when its keys change. The mode switch is visible only on the Cloud tab outside
    // search: the Lark tab gives false, and so does Cloud with an active search.
    LaunchedEffect(state.viewMode) { viewModeController.update(state.viewMode) }
    LaunchedEffect(state.selectedTab, state.isSearchActive) {
        viewModeController.updateModeSwitchVisible(state.selectedTab == MySpaceTab.Cloud && !state.isSearchActive)
    }
    LaunchedEffect(state.isSearchActive) { searchController.update(state.isSearchActive) }
    hostController.bindLibraryResultReporter(viewModel::reportHostLibraryResult)
    // The toast strings are resolved here because kmpStringResource is composable. The effect
    // collector runs in a coroutine, so it can only read these strings through the
    // rememberUpdatedState holders below.
    val pinSuccessText = kmpStringResource(Res.string.solo_toast_pin_success)
    val pinFailedText = kmpStringResource(Res.string.solo_toast_pin_failed)
    val unpinSuccessText = kmpStringResource(Res.string.solo_toast_unpin_success)
    val unpinFailedText = kmpStringResource(Res.string.solo_toast_unpin_failed)
    val loadFailedText = kmpStringResource(Res.string.cmp_my_space_load_failed)
    val shareFailedText = kmpStringResource(Res.string.cmp_my_space_share_failed)
    val larkTitle = mySpaceLarkTitle()
    // The placeholder depends on the tab. Lark formats the service hint with the Lark or Feishu
    // title; Cloud and Pc share the cloud hint. The LaunchedEffect below sends it to the search
    // controller again whenever the text changes, for example after a tab switch.
    val searchPlaceholder = when (state.selectedTab) {
        MySpaceTab.Lark -> kmpStringResource(Res.string.cmp_my_space_search_service_hint, larkTitle)
        MySpaceTab.Cloud,
        MySpaceTab.Pc -> kmpStringResource(Res.string.cmp_my_space_search_cloud_hint)
    }
    val linkCopiedText = kmpStringResource(UiRes.string.trae_common_link_copied)
    val untitledDocumentText = kmpStringResource(Res.string.cmp_my_space_untitled_document)
    LaunchedEffect(searchPlaceholder) {
        searchController.updatePlaceholder(searchPlaceholder)
    }
    // rememberUpdatedState lets the collector, which starts once per view model, read the newest
    // strings (for example after a language change) without restarting the collection.
    val latestLinkCopiedText = rememberUpdatedState(linkCopiedText)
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
    // Keyed on viewModel only, so one collection lasts as long as this view model stays in
    // composition. collectLatest cancels handling of an effect that is still suspended when the
    // next one arrives. The names differ by role: the Cloud grid is passed as baselineGridState,
    // the pc list as baselineListState and the Lark list as searchListState.
    LaunchedEffect(viewModel) {
        viewModel.effects.collectLatest { effect ->
            handleMySpaceEffect(
                effect = effect,
                searchController = searchController,
                baselineGridState = cloudGridState,
                baselineListState = pcListState,
                searchListState = larkListState,
                hostController = hostController,
                untitledDocument = untitledDocumentText,
                viewModel = viewModel,
                latestLinkCopied = latestLinkCopiedText,
                latestToastMessages = latestEffectMessages,
            )
        }
    }
    // The image callbacks keep their MySpaceContent parameter names. onPrepare is
    // retainArtifactImage, onPrepareCopy is releaseArtifactImage and onPrepareExport is
    // onArtifactImageLoadFailed. GridArtifact later receives these same three as onLoad, onRetry
    // and onPrepare.
    MySpaceContent(
        state = state,
        onAction = viewModel::onAction,
        gridState = cloudGridState,
        listState = pcListState,
        larkListState = larkListState,
        imageStates = artifactStates,
        onPrepare = viewModel::retainArtifactImage,
        onPrepareCopy = viewModel::releaseArtifactImage,
        onPrepareExport = viewModel::onArtifactImageLoadFailed,
        modifier = modifier,
    )
}

// Feishu documents without a title show the given placeholder instead of their display name.
internal fun feishuDisplayTitle(artifact: MySpaceArtifact, untitledDocument: String): String =
  if (artifact.feishuStatus != MySpaceFeishuStatus.EmptyTitle) artifact.displayName else untitledDocument

// Root of the My Space screen: the tab row, the body of the selected tab, and the more menu
// for the artifact the menu was opened on, placed relative to the root position.
@Composable
fun MySpaceContent(
  state: MySpaceUiState,
  onAction: (MySpaceAction) -> Unit,
  gridState: LazyGridState = rememberLazyGridState(),
  listState: LazyListState = rememberLazyListState(),
  larkListState: LazyListState = rememberLazyListState(),
  imageStates: Map<String, ArtifactImageUiState> = emptyMap(),
  onPrepare: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  onPrepareCopy: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  onPrepareExport: (String, ArtifactPrepareRequest) -> Unit = { _, _ -> },
  modifier: Modifier = Modifier,
) {
  // untitledDocument holds the service title from mySpaceLarkTitle. It is passed on as the Lark
  // tab label and as the team name of the Lark authorization prompt.
  val untitledDocument = mySpaceLarkTitle()
  // Root-relative position of this box, updated from onGloballyPositioned. MySpaceMoreMenu
  // subtracts it from the button centre so the menu anchor is in this box's coordinates. It starts
  // at Offset.Zero, so an anchor read before the first position report is used unshifted.
  val menuPosition = remember { mutableStateOf(Offset.Zero) }
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(TraeTheme.colors.bgBgBaseSecondary)
      .onGloballyPositioned { coordinates ->
        menuPosition.value = coordinates.positionInRoot()
      }
      .testTag("cmp_my_space_root"),
  ) {
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Spacer(Modifier.height(24.dp))

      MySpaceTabs(
        state.availableTabs,
        state.selectedTab,
        untitledDocument,
        onAction
      )

      // The gap under the tabs is 20dp in grid mode and 24dp otherwise. It follows state.viewMode
      // even on the Lark tab, which never shows the grid.
      Spacer(Modifier.height(if (state.viewMode == MySpaceViewMode.Grid) 20.dp else 24.dp))

      // The Pc tab has a branch here but only renders an empty BlankTab, and MySpaceTabs never
      // emits a chip for it.
      when (state.selectedTab) {
        MySpaceTab.Cloud -> {
          MySpaceCloud(state, onAction, gridState, listState, larkListState, imageStates, onPrepare, onPrepareCopy, onPrepareExport)
        }
        MySpaceTab.Lark -> {
          MySpaceLark(state, untitledDocument, onAction, larkListState)
        }
        MySpaceTab.Pc -> {
          BlankTab(MySpaceTab.Pc)
        }
      }
    }

    // The menu is shown only while state.menu is set and its artifactId matches an artifact in
    // state.artifacts. If that artifact is gone, for example after a reload, nothing is drawn and
    // state.menu is left unchanged. Because it follows the Column in the Box, it is drawn above
    // the tab content.
    state.menu?.let { current ->
      val artifact = state.artifacts.firstOrNull { it.id == current.artifactId }
      if (artifact != null) {
        MySpaceMoreMenu(
          current,
          artifact,
          state.pinActionsEnabled,
          state.htmlShareEnabled,
          menuPosition.value,
          onAction
        )
      }
    }
  }
}

/**
 * Picks the service title by host region: the Lark string when KmpHostEnvironment.isOversea is
 * true, the Feishu string otherwise.
 */
@Composable
private fun mySpaceLarkTitle(): String {
    return kmpStringResource(
        if (KmpHostEnvironment.isOversea) Res.string.cmp_my_space_lark
        else Res.string.cmp_my_space_feishu
    )
}

/**
 * Body of the Cloud tab, wrapped in a pull-to-refresh box. The when below takes the first matching
 * branch, so order matters. For example, a loaded search with no artifacts shows the search empty
 * message even though the generic empty branch would also match. Loading indicators come after the
 * content box so they overlay it.
 */
@Composable
private fun MySpaceCloud(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    baselineGridState: LazyGridState,
    baselineListState: LazyListState,
    searchListState: LazyListState,
    artifactImageStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (key: String, request: ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (key: String, request: ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (key: String, request: ArtifactPrepareRequest) -> Unit
) {
    val loadingDescription = kmpStringResource(TraeUiRes.string.trae_common_loading)
    // Pull-to-refresh is enabled only when no search is active and neither the first nor the next
    // page is loading. A pull therefore cannot start a refresh while a page load is in flight.
    val isContentReady by rememberUpdatedState(
        !state.isSearchActive &&
                !state.isLoadingFirstPage &&
                !state.isLoadingNextPage
    )
    // onRefresh is remembered per onAction, so the refresh box gets the same callback instance
    // across recompositions.
    TraePullToRefreshBox(
        isRefreshing = state.isRefreshing,
        enabled = isContentReady,
        onRefresh = remember(onAction) { { onAction(MySpaceAction.Refresh) } },
        indicatorContentDescription = loadingDescription
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                // The search loading indicator is drawn on top of the box below.
                state.isShowingSearchResults && state.isLoadingFirstPage -> Unit

                // Nothing to show until the first search page has loaded.
                state.isShowingSearchResults && !state.hasLoadedFirstPage -> Unit

                // Reached only once the search's first page has loaded and come back empty. A null
                // submitted query falls back to an empty string for the message format.
                state.isShowingSearchResults &&
                        state.hasLoadedFirstPage &&
                        state.artifacts.isEmpty() -> {
                    MySpaceSearchEmptyState(state.submittedSearchQuery.orEmpty())
                }

                // Only results outside search reach this branch, because a loaded, empty search
                // result already matched the branch above. The default arguments give the generic
                // empty message and tag.
                state.hasLoadedFirstPage && state.artifacts.isEmpty() -> {
                    MySpaceEmptyState()
                }

                // Any active search that passed the checks above is drawn as a flat list on the
                // search scroll state, whatever the view mode.
                state.isSearchActive -> {
                    MySpaceList(state = state, onAction = onAction, listState = searchListState)
                }

                // The grid appears only outside search and only in grid mode. Everything else
                // falls through to the list on pcListState.
                state.viewMode == MySpaceViewMode.Grid -> {
                    MySpaceGrid(
                        state = state,
                        onAction = onAction,
                        gridState = baselineGridState,
                        artifactImageStates = artifactImageStates,
                        onRetainArtifactImage = onRetainArtifactImage,
                        onReleaseArtifactImage = onReleaseArtifactImage,
                        onArtifactImageLoadFailed = onArtifactImageLoadFailed
                    )
                }

                else -> {
                    MySpaceList(state = state, onAction = onAction, listState = baselineListState)
                }
            }
        }
        // The first search page shows an indicator over an otherwise empty box; the first branch
        // of the when above renders nothing for this case.
        if (state.isShowingSearchResults && state.isLoadingFirstPage) {
            MySpaceLoadingIndicator(
                loadingDescription = loadingDescription,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }
        // The initial indicator for non-search content shows only before any first page has
        // loaded, while it is loading and while no refresh is running. A pull-to-refresh after
        // data exists has hasLoadedFirstPage true, so it never shows this indicator.
        if (
            !state.isShowingSearchResults &&
            !state.hasLoadedFirstPage &&
            state.isLoadingFirstPage &&
            !state.isRefreshing
        ) {
            MySpaceLoadingIndicator(
                loadingDescription = loadingDescription,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }
    }
}

/**
 * Search variant of the empty state: the submitted query is formatted into the message, and the
 * test tag is distinct from the generic one.
 */
@Composable
private fun MySpaceSearchEmptyState(query: String) {
    MySpaceEmptyState(
        message = kmpStringResource(Res.string.cmp_my_space_search_empty_format, query),
        testTag = "cmp_my_space_search_empty_state"
    )
}

/**
 * The default message and tag are evaluated at each call site during composition. A single centred
 * item inside a full-size LazyColumn places the message in the middle of the available space.
 */
@Composable
private fun MySpaceEmptyState(
    message: String = kmpStringResource(Res.string.cmp_my_space_empty),
    testTag: String = "cmp_my_space_empty_state"
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(testTag),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        item {
            Text(text = message)
        }
    }
}

/**
 * Body of the Lark tab. While authorization is being checked only a loading indicator shows. An
 * unauthorized user sees the connect prompt. Only an authorized user gets the pull-to-refresh
 * list.
 */
@Composable
private fun MySpaceLark(
    state: MySpaceUiState,
    authorizationMessage: String,
    onAction: (MySpaceAction) -> Unit,
    listState: LazyListState
) {
    val loadingDescription = kmpStringResource(UiRes.string.trae_common_loading)
    when {
        // The checking state wins over authorization, so the prompt never flashes while
        // isLarkCheckingAuthorization is true.
        state.isLarkCheckingAuthorization -> {
            MySpaceLoadingIndicator(
                loadingDescription,
                Modifier
                    .fillMaxWidth()
                    .padding(top = MySpaceInitialLoadingTopPadding)
            )
        }

        !state.isLarkAuthorized -> {
            // authorizationMessage is the Lark or Feishu title from MySpaceContent; the prompt
            // formats it into its title and body.
            MySpaceLarkAuthorizationPrompt(
                authorizationMessage,
                onAction
            )
        }

        else -> {
            // Uses the same rule as the Cloud tab: pulling is disabled during search and during
            // any page load.
            val pullEnabled by rememberUpdatedState(
                !state.isSearchActive && !state.isLoadingFirstPage && !state.isLoadingNextPage
            )
            // The arguments are positional: isRefreshing, enabled, onRefresh, then the indicator
            // description. Unlike the Cloud tab, the refresh lambda here is not remembered, so
            // each recomposition creates a new one.
            TraePullToRefreshBox(
                state.isRefreshing,
                pullEnabled,
                { onAction(MySpaceAction.Refresh) },
                loadingDescription
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    when {
                        // The first-page loading indicator is drawn over this box below.
                        state.isLoadingFirstPage && state.artifacts.isEmpty() -> Unit
                        // The empty message appears only after a first page has loaded. A first
                        // load with no artifacts leaves the box empty and shows the indicator
                        // below instead.
                        state.hasLoadedFirstPage && state.artifacts.isEmpty() -> MySpaceEmptyState()
                        else -> MySpaceList(state, onAction, listState)
                    }
                }
                // The first-page indicator is skipped during a refresh and as soon as any
                // artifacts exist. A reload over existing rows therefore shows no extra spinner.
                if (state.isLoadingFirstPage && state.artifacts.isEmpty() && !state.isRefreshing) {
                    MySpaceLoadingIndicator(
                        loadingDescription,
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = MySpaceInitialLoadingTopPadding)
                    )
                }
            }
        }
    }
}

/**
 * Connect prompt for the Lark tab, centred vertically. It shows an icon row (account, link,
 * unlocked lock), a title and body built from teamName, then a full-width button that requests
 * authorization.
 */
@Composable
private fun MySpaceLarkAuthorizationPrompt(
    teamName: String,
    onAction: (MySpaceAction) -> Unit
) {
    // One handler for the life of the prompt. Every tap on the connect button goes through its
    // tryHandle.
    val connectClickHandler = remember { KmpClickHandler() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = MySpaceLarkAuthHorizontalPadding)
            .testTag("cmp_my_space_lark_auth_prompt"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.padding(horizontal = MySpaceLarkAuthContentPadding),
            verticalArrangement = Arrangement.spacedBy(MySpaceLarkAuthContentGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(MySpaceLarkAuthIconRowGap),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LarkAuthIconBox {
                    Icon(
                        imageVector = Icons.Outlined.AccountBox,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = TraeTheme.colors.textTextTertiary
                    )
                }
                Box(
                    modifier = Modifier.width(MySpaceLarkAuthLinkWidth),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(Res.drawable.cmp_ic_my_space_auth_link),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
                LarkAuthIconBox {
                    Icon(
                        imageVector = Icons.Outlined.LockOpen,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = TraeTheme.colors.textTextTertiary
                    )
                }
            }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(MySpaceLarkAuthTextGap)
            ) {
                // The title and body are format strings that both take teamName, so the service
                // name appears in each.
                Text(
                    text = kmpStringResource(Res.string.cmp_my_space_lark_auth_title, teamName),
                    style = TraeTheme.typography.headingLgStrong,
                    color = TraeTheme.colors.textTextDefault,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = kmpStringResource(Res.string.cmp_my_space_lark_auth_body, teamName),
                    style = TraeTheme.typography.bodyBase,
                    color = TraeTheme.colors.textTextTertiary,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(Modifier.height(MySpaceLarkAuthButtonTopGap))
        // The button clips, then fills its rounded background, then becomes clickable, so the
        // whole rounded area is tappable. The click lambda is remembered per handler and onAction.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MySpaceLarkAuthButtonHeight)
                .clip(RoundedCornerShape(MySpaceLarkAuthButtonRadius))
                .background(TraeTheme.colors.bgBgInvert)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(connectClickHandler, onAction) {
                        { mySpaceLarkAuthorizationPromptLambda(connectClickHandler, onAction) }
                    }
                )
                .testTag("cmp_my_space_lark_auth_connect"),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = kmpStringResource(Res.string.cmp_my_space_connect_feishu),
                style = TraeTheme.typography.bodySmStrong,
                color = TraeTheme.colors.textTextOnaccent
            )
        }
    }
}

// Click handler of the Lark authorization prompt: asks for Lark authorization once the handler lets the click through.
private fun mySpaceLarkAuthorizationPromptLambda(
    handler: KmpClickHandler,
    onAction: (MySpaceAction) -> Unit
) {
    handler.tryHandle {
        onAction(MySpaceAction.RequestLarkAuthorization)
    }
}

/**
 * A 60dp tile with 15dp corners. Clip and border use the same shape, so the 1dp border follows the
 * rounded corners instead of a square outline.
 */
@Composable
private fun LarkAuthIconBox(
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(MySpaceLarkAuthIconSize)
            .clip(RoundedCornerShape(MySpaceLarkAuthIconRadius))
            .background(TraeTheme.colors.bgBgBaseDefault)
            .border(
                width = MySpaceLarkAuthIconBorderWidth,
                color = TraeTheme.colors.bgBgOverlayL1,
                shape = RoundedCornerShape(MySpaceLarkAuthIconRadius)
            ),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Only Cloud and Lark chips are emitted, each only if present in tabs, always in the order Cloud
 * then Lark whatever order the list has. With tabs of just Lark, a single Lark chip is shown; Pc
 * never gets a chip here.
 */
@Composable
private fun MySpaceTabs(
    tabs: List<MySpaceTab>,
    selectedTab: MySpaceTab,
    larkLabel: String,
    onAction: (MySpaceAction) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (MySpaceTab.Cloud in tabs) {
            MySpaceTabItem(
                tab = MySpaceTab.Cloud,
                label = kmpStringResource(Res.string.cmp_my_space_cloud),
                icon = Res.drawable.cmp_ic_my_space_cloud,
                selected = selectedTab == MySpaceTab.Cloud,
                onAction = onAction
            )
        }
        if (MySpaceTab.Lark in tabs) {
            MySpaceTabItem(
                tab = MySpaceTab.Lark,
                label = larkLabel,
                icon = Res.drawable.cmp_ic_my_space_lark,
                selected = selectedTab == MySpaceTab.Lark,
                onAction = onAction
            )
        }
    }
}

/**
 * One pill-shaped chip. The 21dp radius on a 42dp minimum height gives fully round ends. The
 * selected chip swaps to the inverted background and on-accent icon and text colours, and its end
 * padding grows from 12dp to 14dp.
 */
@Composable
private fun MySpaceTabItem(
    tab: MySpaceTab,
    label: String,
    icon: DrawableResource,
    selected: Boolean,
    onAction: (MySpaceAction) -> Unit,
) {
    val itemInteractionHandler = remember { KmpClickHandler() }
    // The padding comes after clickable, so the padded area is inside the tappable pill. The tag
    // lowercases the enum name with Locale.ROOT, so tab Lark becomes cmp_my_space_tab_lark on
    // every device locale.
    Row(
        modifier = Modifier
            .heightIn(min = 42.dp)
            .clip(RoundedCornerShape(21.dp))
            .background(if (selected) TraeTheme.colors.bgBgInvert else TraeTheme.colors.bgBgOverlayL1)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                // Guards against repeated taps before the tab switch is dispatched
                itemInteractionHandler.tryHandle {
                    onAction(MySpaceAction.SelectTab(tab = tab))
                }
            }
            .padding(start = 12.dp, end = if (selected) 14.dp else 12.dp)
            .testTag("cmp_my_space_tab_${tab.name.lowercase(Locale.ROOT)}")
            .semantics { this.selected = selected },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(
                if (selected) TraeTheme.colors.iconIconOnaccent else TraeTheme.colors.iconIconSecondary,
            ),
        )
        Text(
            text = label,
            color = if (selected) TraeTheme.colors.textTextOnaccent else TraeTheme.colors.textTextSecondary,
            style = TraeTheme.typography.bodySm,
        )
    }
}

/**
 * Empty full-size placeholder, tagged by tab name (for example cmp_my_space_blank_pc).
 */
@Composable
private fun BlankTab(tab: MySpaceTab) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("cmp_my_space_blank_${tab.name.lowercase(Locale.ROOT)}"),
    )
}

/**
 * Collects the grid's shared painters into one MySpaceGridPainters. The number of painterResource
 * calls depends only on KmpHostEnvironment.isAndroid, so it stays the same across recompositions
 * as Compose requires.
 */
@Composable
private fun rememberMySpaceGridPainters(): MySpaceGridPainters {
    // Icons are only loaded on Android; other hosts get null painters
    val androidDesign = KmpHostEnvironment.isAndroid
    val gridIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_artifact_grid) else null
    val htmlIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_html) else null
    val imageIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_image) else null
    val docIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_lark_doc) else null
    val moreIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_more) else null
    val statsIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_pinned) else null
    val videoIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_video) else null
    val playIcon = if (androidDesign) painterResource(UiRes.drawable.trae_common_video_play) else null
    // Keyed on all eight painters, so a new holder is built only when a painter instance changes.
    // On other hosts every key is null and the holder is built once; consumers such as MoreButton,
    // PinnedIcon and the play overlay then fall back to their own painterResource.
    return remember(
        gridIcon,
        htmlIcon,
        imageIcon,
        docIcon,
        moreIcon,
        statsIcon,
        videoIcon,
        playIcon,
    ) {
        MySpaceGridPainters(
            artifactGrid = gridIcon,
            html = htmlIcon,
            image = imageIcon,
            larkDocument = docIcon,
            more = moreIcon,
            pinned = statsIcon,
            video = videoIcon,
            videoPlay = playIcon,
        )
    }
}

/**
 * Plain floats in dp units, converted with .dp where used. They are shared by the grid layout, the
 * card height and the thumbnail decode-size calculation.
 */
private const val MySpaceGridThumbnailHeight: Float = 178f
private const val MySpaceGridColumnSpacing: Float = 8f
private const val MySpaceGridHorizontalPadding: Float = 4f

// Lays out pinned and library artifacts in a two-column grid with section headers
// and a load-more footer.
@Suppress("ParameterWrapping", "LongParameterList", "LongMethod")
@Composable
private fun MySpaceGrid(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    gridState: LazyGridState,
    artifactImageStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (String, ArtifactPrepareRequest) -> Unit,
) {
    val loadingLabel = kmpStringResource(UiRes.string.trae_common_loading)
    val pinnedTitle = kmpStringResource(Res.string.cmp_my_space_pinned)
    val libraryTitle = kmpStringResource(Res.string.cmp_my_space_library)
    val painters = rememberMySpaceGridPainters()
    // Both section lists are remembered on state.artifacts and state.selectedTab. The
    // pinnedArtifacts and libraryArtifacts properties are read again only when one of those
    // changes.
    val pinnedArtifacts = remember(state.artifacts, state.selectedTab) { state.pinnedArtifacts }
    val libraryArtifacts =
        remember(state.artifacts, state.selectedTab) { state.libraryArtifacts }
    val localDensity = LocalDensity.current
    // The load-more footer is active only after the first page has loaded and while neither a
    // first-page load nor a refresh is running.
    val footerVisible = state.hasLoadedFirstPage && !state.isLoadingFirstPage && !state.isRefreshing
    val footerLoadMore =
        remember(onAction) { { onAction(MySpaceAction.LoadNextPage) } }
    // TraeLoadMoreEffect watches gridState and returns the footer content, which is invoked as the
    // last grid entry below. onLoadMore is remembered per onAction, so the effect gets a stable
    // callback.
    val mySpaceLoadMoreIndicator = TraeLoadMoreEffect(
        state = gridState,
        enabled = footerVisible,
        hasNextPage = state.hasNextPage,
        isLoadingNextPage = state.isLoadingNextPage,
        onLoadMore = footerLoadMore,
        indicatorContentDescription = loadingLabel,
    )
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Each thumbnail is decoded at the size of one grid column. Width is (maxWidth - 2×4dp
        // padding - 8dp spacing) / 2, so a 360dp-wide screen gives (360 - 8 - 8) / 2 = 172dp,
        // which is 516px at density 3. Height is 178dp, or 534px at the same density.
        val gridImageDecodeSize = remember(maxWidth, localDensity) {
            ArtifactImageDecodeSize(
                widthPx = with(localDensity) {
                    (
                        (maxWidth - (MySpaceGridHorizontalPadding * 2).dp - MySpaceGridColumnSpacing.dp)
                            / 2
                        ).roundToPx()
                },
                heightPx = with(localDensity) { MySpaceGridThumbnailHeight.dp.roundToPx() },
            )
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = MySpaceGridHorizontalPadding.dp)
                .testTag("cmp_my_space_grid"),
            state = gridState,
            verticalArrangement = Arrangement.Top,
            horizontalArrangement = Arrangement.spacedBy(MySpaceGridColumnSpacing.dp),
        ) {
            // The pinned header and cells appear only if something is pinned, and the library
            // header only when both sections are non-empty. Library cells always follow. For
            // example, 0 pinned and 5 library items give five cells with no header at all.
            if (pinnedArtifacts.isNotEmpty()) {
                sectionHeader(pinnedTitle, "pinned", 0.dp)
                // Keys are prefixed with the section, so pinned and library keys never collide,
                // even if the same id appears in both lists.
                items(
                    count = pinnedArtifacts.size,
                    key = { "pinned_${pinnedArtifacts[it].id}" },
                ) { index ->
                    MySpaceGridPinnedItem(
                        artifacts = pinnedArtifacts,
                        index = index,
                        painters = painters,
                        artifactStates = artifactImageStates,
                        onRetainArtifactImage = onRetainArtifactImage,
                        onReleaseArtifactImage = onReleaseArtifactImage,
                        onArtifactImageLoadFailed = onArtifactImageLoadFailed,
                        onAction = onAction,
                        myspaceState = state,
                        myspaceCoverDecodeSize = gridImageDecodeSize,
                    )
                }
                if (libraryArtifacts.isNotEmpty()) {
                    sectionHeader(libraryTitle, "library", 7.dp)
                }
            }
            items(
                count = libraryArtifacts.size,
                key = { "library_${libraryArtifacts[it].id}" },
            ) { index ->
                MySpaceGridLibraryItem(
                    artifacts = libraryArtifacts,
                    index = index,
                    painters = painters,
                    artifactStates = artifactImageStates,
                    onRetainArtifactImage = onRetainArtifactImage,
                    onReleaseArtifactImage = onReleaseArtifactImage,
                    onArtifactImageLoadFailed = onArtifactImageLoadFailed,
                    onAction = onAction,
                    myspaceState = state,
                    myspaceCoverDecodeSize = gridImageDecodeSize,
                )
            }
            // Appends the footer returned by TraeLoadMoreEffect after all artifact cells.
            mySpaceLoadMoreIndicator()
        }
    }
}

// Adds a section header row spanning the full width of the lazy grid.
private fun LazyGridScope.sectionHeader(
    title: String,
    key: String,
    topSpacing: Dp,
) {
    // maxLineSpan is 2 in this grid, so the header takes a whole row and the next cell starts a
    // new row. The library header passes 7dp of top spacing to separate it from the pinned cards
    // above.
    item(span = { GridItemSpan(maxLineSpan) }) {
        Column(
            modifier = Modifier.testTag("cmp_my_space_section_$key"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(topSpacing))
            Text(
                text = title,
                modifier = Modifier.padding(vertical = 8.dp),
                color = TraeTheme.colors.textTextSecondary,
                style = TraeTheme.typography.footnoteStrong,
            )
        }
    }
}

// Grid card for one artifact: thumbnail with video and pinned overlays, then icon, title and more button.
@Composable
internal fun GridArtifact(
  artifact: MySpaceArtifact,
  painters: MySpaceGridPainters,
  onAction: (MySpaceAction) -> Unit,
  imageState: ArtifactImageUiState?,
  onLoad: (String, ArtifactPrepareRequest) -> Unit,
  onRetry: (String, ArtifactPrepareRequest) -> Unit,
  onPrepare: (String, ArtifactPrepareRequest) -> Unit,
  prepareRequest: ArtifactPrepareRequest?,
  decodeSize: ArtifactImageDecodeSize,
  modifier: Modifier = Modifier,
) {
  // Stacks the thumbnail, an optional centred play badge and an optional top-end pinned badge.
  // Below them sits a 59dp strip with the icon, a title of up to two lines and the more button.
  // Tapping anywhere outside the more button opens the preview through handleMySpaceCardClick.
  val cornerRadius = 24.dp
  // Click handlers are remembered per artifact id, so a composition slot reused for another
  // artifact gets fresh handlers.
  val moreClickHandler = remember(artifact.id) { KmpClickHandler() }
  val cardClickHandler = remember(artifact.id) { KmpClickHandler() }
  val title = artifactDisplayTitle(artifact)
  // Reset to false whenever the artifact or its prepare request changes, and set to true when the
  // thumbnail reports a failed load.
  var prepareAttempted by remember(artifact.id, prepareRequest) { mutableStateOf(false) }
  val shouldPrepare = !prepareAttempted && imageState is ArtifactImageUiState.Failed
  val interactionSource = remember { MutableInteractionSource() }
  // The card clips and draws its border with the same 24dp shape. It is tagged by display title,
  // for example cmp_my_space_artifact_ plus the title.
  val cardModifier = modifier
    .fillMaxWidth()
    .height(MySpaceGridThumbnailHeight.dp + MySpaceGridDetailsHeight)
    .clip(RoundedCornerShape(cornerRadius))
    .background(TraeTheme.colors.bgBgBaseDefault)
    .border(
      width = 1.dp,
      color = TraeTheme.colors.bgBgOverlayL2,
      shape = RoundedCornerShape(cornerRadius),
    )
    .clickable(
      interactionSource = interactionSource,
      indication = null,
      onClick = { handleMySpaceCardClick(cardClickHandler, artifact, onAction) },
    )
    .testTag("cmp_my_space_artifact_$title")

  Box(modifier = cardModifier) {
    Column(modifier = Modifier.fillMaxSize()) {
      // The thumbnail box rounds only its top corners, matching the card's upper edge; the details
      // strip below stays square.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(MySpaceGridThumbnailHeight.dp)
          .clip(
            RoundedCornerShape(
              topStart = cornerRadius,
              topEnd = cornerRadius,
            ),
          ),
      ) {
        // Callback mapping: onLoad fires when the thumbnail enters composition, onRetry when it
        // leaves or its key changes, and onPrepare when the image reports a load failure. From
        // MySpaceScreen these are retain, release and load-failed on the view model.
        MySpaceThumbnail(
          artifact = artifact,
          state = imageState,
          onRequest = onLoad,
          onExit = onRetry,
          onClick = { id, request ->
            prepareAttempted = true
            onPrepare(id, request)
          },
          request = prepareRequest,
          size = decodeSize,
        )
        // Overlays are drawn in Box order above the thumbnail. Videos get a centred play badge,
        // and pinned artifacts get a 32dp translucent circle with the pin icon at the top end.
        if (artifact.isVideoArtifact) {
          MySpaceVideoPlayOverlay(testTagSuffix = title, icon = painters.videoPlay)
        }
        if (artifact.isPinned) {
          Box(
            modifier = Modifier
              .align(Alignment.TopEnd)
              .padding(7.dp)
              .size(32.dp)
              .clip(RoundedCornerShape(16.dp))
              .background(TraeTheme.colors.bgBgBaseDefault.copy(alpha = 0.7f)),
            contentAlignment = Alignment.Center,
          ) {
            PinnedIcon(artifact = artifact, painter = painters.pinned)
          }
        }
      }
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(MySpaceGridDetailsHeight),
      ) {
        Box(
          modifier = Modifier
            .fillMaxWidth()
            .height(MySpaceGridDividerHeight)
            .background(TraeTheme.colors.bgBgOverlayL2),
        )
        Row(
          modifier = Modifier
            .fillMaxSize()
            .padding(MySpaceGridDetailsPadding),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The painter from painters.artifactIcon may be null; ArtifactIcon then falls back to
          // iconResource with grid set to true.
          ArtifactIcon(
            artifact = artifact,
            grid = true,
            painter = painters.artifactIcon(artifact),
          )
          Spacer(modifier = Modifier.width(MySpaceGridArtifactTitleGap))
          Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
          ) {
            // The title takes the remaining width through weight(1f), keeping the more button's
            // 20dp plus 8dp gap visible. Feishu artifacts with a resource issue use the disabled
            // text colour.
            Text(
              text = title,
              style = TraeTheme.typography.bodyXs,
              color = artifactTextColor(artifact),
              overflow = TextOverflow.Ellipsis,
              maxLines = 2,
            )
          }
          Spacer(modifier = Modifier.width(MySpaceGridTitleMoreGap))
          MoreButton(
            artifact = artifact,
            handler = moreClickHandler,
            onAction = onAction,
            icon = painters.more,
          )
        }
      }
    }
  }
}

/**
 * Dark translucent circle with a white-tinted play icon, centred on the thumbnail and tagged with
 * the card title.
 */
@Composable
private fun BoxScope.MySpaceVideoPlayOverlay(
    testTagSuffix: String,
    icon: Painter?,
) {
    Box(
        modifier = Modifier
            .align(Alignment.Center)
            .size(MySpaceVideoPlayButtonSize)
            .clip(RoundedCornerShape(MySpaceVideoPlayButtonSize / 2))
            .background(TraeTheme.colors.specialBlack.copy(alpha = 0.5f))
            .padding(8.dp)
            .testTag("cmp_my_space_video_play_$testTagSuffix"),
        contentAlignment = Alignment.Center,
    ) {
        // Falls back to the shared play icon when no custom painter is given.
        Image(
            painter = icon ?: painterResource(UiRes.drawable.trae_common_video_play),
            contentDescription = null,
            modifier = Modifier.size(MySpaceVideoPlayIconSize),
            colorFilter = ColorFilter.tint(TraeTheme.colors.specialWhite),
        )
    }
}

/**
 * Chooses one of three thumbnail paths. Feishu documents never request an image. A null request
 * shows a loading placeholder. Otherwise the image is retained on entry, released on exit, and
 * failures are reported through onClick.
 */
@Composable
private fun MySpaceThumbnail(
    artifact: MySpaceArtifact,
    state: ArtifactImageUiState?,
    onRequest: (String, ArtifactPrepareRequest) -> Unit,
    onExit: (String, ArtifactPrepareRequest) -> Unit,
    onClick: (String, ArtifactPrepareRequest) -> Unit,
    request: ArtifactPrepareRequest?,
    size: ArtifactImageDecodeSize,
) {
    // Feishu documents show the document icon when healthy. With NoPermission or NotFoundOrInvalid
    // they show a failed ArtifactImage carrying the matching message and a greyed icon.
    if (artifact.isFeishuDocument) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(TraeTheme.colors.bgBgBaseSecondary),
            contentAlignment = Alignment.Center,
        ) {
            val messageResource = artifactFeishuIssueMessage(artifact)
            if (messageResource == null) {
                Image(
                    painter = painterResource(Res.drawable.cmp_ic_my_space_lark_doc),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                )
            } else {
                ArtifactImage(
                    state = ArtifactImageUiState.Failed,
                    failureIcon = Res.drawable.cmp_ic_my_space_lark_doc,
                    failureText = messageResource,
                    failureIconColorFilter = feishuDisabledColorFilter(),
                )
            }
        }
        // Returning here means no DisposableEffect is registered for Feishu documents, so they are
        // never retained or released.
        return
    }
    // Without a prepare request nothing is retained yet. Once a request appears, the path below
    // registers the effect and starts the load.
    if (request == null) {
        ArtifactImage(
            state = ArtifactImageUiState.Loading,
            modifier = Modifier.fillMaxSize(),
            imageScaleType = ImageScaleType.CENTER_CROP,
        )
        return
    }
    // Request the thumbnail while visible and release it when leaving composition.
    DisposableEffect(artifact.id, request) {
        onRequest(artifact.id, request)
        onDispose {
            onExit(artifact.id, request)
        }
    }
    // A missing state entry is treated as Loading. A failed load passes the same id and request
    // the effect retained to onClick.
    ArtifactImage(
        state = state ?: ArtifactImageUiState.Loading,
        modifier = Modifier.fillMaxSize(),
        imageScaleType = ImageScaleType.CENTER_CROP,
        decodeSize = size,
        onLoadFailed = { onClick(artifact.id, request) },
    )
}

/**
 * Vertical list used for the Cloud list mode, Cloud search and the Lark tab. Outside search it
 * shows pinned and library sections. During search it shows the raw result list with matches
 * highlighted. A load-more footer is added at the end in both cases.
 */
@Composable
private fun MySpaceList(
    state: MySpaceUiState,
    onAction: (MySpaceAction) -> Unit,
    listState: LazyListState
) {
    val loadingDescription = kmpStringResource(UiRes.string.trae_common_loading)
    // pointerInput(Unit) starts its coroutine once, so the gesture loop reads state and onAction
    // through these holders to see the latest values.
    val currentState = rememberUpdatedState(state)
    val currentOnAction = rememberUpdatedState(onAction)
    val pinnedTitle = kmpStringResource(Res.string.cmp_my_space_pinned)
    val libraryTitle = kmpStringResource(Res.string.cmp_my_space_library)
    val pinnedArtifacts = remember(
        state.artifacts,
        state.selectedTab
    ) { state.pinnedArtifacts }
    val libraryArtifacts = remember(
        state.artifacts,
        state.selectedTab
    ) { state.libraryArtifacts }
    // Null when nothing has been submitted. highlightedArtifactTitle then treats the query as
    // empty and no segment is highlighted.
    val submittedSearchQuery = state.submittedSearchQuery
    // Returns the load-more footer content appended at the end of the list.
    val loadMoreState = TraeLoadMoreEffect(
        listState,
        state.hasLoadedFirstPage && !state.isLoadingFirstPage && !state.isRefreshing,
        state.hasNextPage,
        state.isLoadingNextPage,
        remember(onAction) {
            { onAction(MySpaceAction.LoadNextPage) }
        },
        loadingDescription,
        state.selectedTab == MySpaceTab.Cloud && !state.isSearchActive,
    )
    // Each gesture on the list runs awaitHideKeyboard once with the latest holders;
    // awaitEachGesture then waits for the next gesture.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitEachGesture {
                    awaitHideKeyboard(currentState, currentOnAction)
                }
            }
            .testTag("cmp_my_space_list"),
        state = listState,
        content = remember(
            state,
            onAction,
            submittedSearchQuery,
            pinnedArtifacts,
            pinnedTitle,
            libraryArtifacts,
            libraryTitle,
            loadMoreState
        ) {
            {
                // Search results are keyed by raw id with no sections. The sectioned branch uses
                // the same prefixed keys and header rules as the grid: a library header only when
                // pinned items exist too.
                if (state.isSearchActive) {
                    items(
                        items = state.artifacts,
                        key = { it.id },
                    ) { artifact ->
                        ListArtifact(
                            artifact = artifact,
                            onAction = onAction,
                            search = submittedSearchQuery,
                        )
                    }
                } else {
                    if (pinnedArtifacts.isNotEmpty()) {
                        sectionHeader(pinnedTitle, "pinned")
                        items(
                            items = pinnedArtifacts,
                            key = { "pinned_${it.id}" },
                        ) { artifact ->
                            ListArtifact(
                                artifact = artifact,
                                onAction = onAction,
                                search = submittedSearchQuery,
                            )
                        }
                        if (libraryArtifacts.isNotEmpty()) {
                            sectionHeader(libraryTitle, "library")
                        }
                    }
                    items(
                        items = libraryArtifacts,
                        key = { "library_${it.id}" },
                    ) { artifact ->
                        ListArtifact(
                            artifact = artifact,
                            onAction = onAction,
                            search = submittedSearchQuery,
                        )
                    }
                }
                // The footer returned by TraeLoadMoreEffect is applied to this LazyListScope after
                // the last row, in both branches.
                loadMoreState(this)
            }
        },
    )
}

/**
 * A 20dp activity indicator whose content description carries the localized loading text for
 * accessibility.
 */
@Composable
private fun MySpaceLoadingIndicator(loadingDescription: String, modifier: Modifier = Modifier) {
    TraeActivityIndicator(
        modifier = modifier
            .size(MySpaceLoadingSize)
            .semantics { contentDescription = loadingDescription },
        color = TraeTheme.colors.bgBgInvertActive
    )
}

/**
 * List header. It adds its own 16dp horizontal padding because the list has no outer padding, and
 * it takes no top spacing, unlike the grid header.
 */
private fun LazyListScope.sectionHeader(title: String, key: String) {
    item {
        Column(
            modifier = Modifier.testTag("cmp_my_space_section_$key"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = TraeTheme.colors.textTextSecondary,
                style = TraeTheme.typography.footnoteStrong,
            )
        }
    }
}

// Splits the title into plain and highlighted segments, matching the query case-insensitively.
internal fun mySpaceTitleSegments(
    title: String,
    query: String
): List<MySpaceTitleSegment> {
    // An empty query yields a single plain segment holding the whole title, so callers never need
    // a special case.
    if (query.isEmpty()) return listOf(MySpaceTitleSegment(title, false))

    // Matching runs on lowercased copies, but segments are cut from the original title, so the
    // highlighted text keeps its case.
    val lowerTitle = title.lowercase()
    val lowerQuery = query.lowercase()
    val result = mutableListOf<MySpaceTitleSegment>()
    var cursor = 0

    // Example: title "Report report" with query "rep" finds a match at 0, giving highlighted "Rep"
    // and cursor 3. The next match is at 7, giving plain "ort " and highlighted "rep", with cursor
    // 10. No further match leaves plain "ort". An empty title returns an empty list.
    while (cursor < title.length) {
        val matchStart = lowerTitle.indexOf(lowerQuery, startIndex = cursor)
        if (matchStart < 0) {
            result += MySpaceTitleSegment(title.substring(cursor), false)
            break
        }
        // A match right at the cursor adds no empty plain segment, so adjacent matches such as
        // "abab" with query "ab" give two highlighted segments only.
        if (matchStart > cursor) {
            result += MySpaceTitleSegment(title.substring(cursor, matchStart), false)
        }
        val matchEnd = matchStart + query.length
        result += MySpaceTitleSegment(title.substring(matchStart, matchEnd), true)
        cursor = matchEnd
    }
    return result
}

@Composable
private fun ListArtifact(
    artifact: MySpaceArtifact,
    onAction: (MySpaceAction) -> Unit,
    search: String? = null,
) {
    // Handlers are keyed by artifact id, so a lazy row reused for another artifact does not share
    // tap state with the previous one.
    val moreClickHandler = remember(artifact.id) { KmpClickHandler() }
    val rowClickHandler = remember(artifact.id) { KmpClickHandler() }
    val title = artifactDisplayTitle(artifact)
    val statusText = artifactStatusText(artifact)
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
            ) {
                // A tap anywhere on the row outside the more button opens the preview through
                // tryHandle.
                rowClickHandler.tryHandle { onAction(MySpaceAction.OpenPreview(artifact.id)) }
            }
            .testTag("cmp_my_space_artifact_$title")
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtifactIcon(artifact, false)
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets a long title shrink and ellipsize to leave room
                // for the pin icon without stretching, so a short title keeps the pin right beside
                // it.
                Text(
                    text = highlightedArtifactTitle(title, search),
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    color = artifactTextColor(artifact),
                    style = TraeTheme.typography.bodyBase,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (artifact.isPinned) {
                    Spacer(modifier = Modifier.width(4.dp))
                    PinnedIcon(artifact)
                }
            }
            // The subtitle is the Feishu status text when there is one, coloured warning or error.
            // Otherwise it is the modification time formatted for the host language in tertiary
            // colour.
            Text(
                text = statusText ?: formatArtifactTime(
                    artifact.mtime,
                    KmpHostEnvironment.languageCode,
                ),
                color = if (statusText != null) {
                    artifactStatusTextColor(artifact)
                } else {
                    TraeTheme.colors.textTextTertiary
                },
                style = TraeTheme.typography.footnote,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        MoreButton(
            artifact,
            moreClickHandler,
            onAction,
        )
    }
}

/**
 * Grid icons are 56dp. List icons are 36dp, centred in a 40dp box.
 */
private val MySpaceArtifactGridIconSize = 56.dp

/**
 * Year-first pattern with zero-padded fields and a 24-hour clock, chosen for languages starting
 * with zh or ja.
 */
@OptIn(FormatStringsInDatetimeFormats::class)
private val EAST_ASIAN_ARTIFACT_TIME_FORMAT =
    LocalDateTime.Format {
        byUnicodePattern("yyyy/MM/dd HH:mm:ss")
    }

/**
 * Month-first layout: month/day/year, then hours:minutes:seconds on a 24-hour clock. The numeric
 * fields use the library's default zero padding, so single-digit months and hours get a leading
 * zero.
 */
private val ENGLISH_ARTIFACT_TIME_FORMAT =
    LocalDateTime.Format {
        monthNumber()
        char('/')
        dayOfMonth()
        char('/')
        year()
        char(' ')
        hour()
        char(':')
        minute()
        char(':')
        second()
    }

/**
 * Builds the list title as an AnnotatedString. Segments matched by mySpaceTitleSegments get the
 * brand colour in bold and the rest are plain; a null query highlights nothing.
 */
@Composable
private fun highlightedArtifactTitle(
    title: String,
    query: String?,
): AnnotatedString {
    val highlightStyle = SpanStyle(
        color = TraeTheme.colors.textTextBrand,
        fontWeight = FontWeight.Bold,
    )
    return buildAnnotatedString {
        mySpaceTitleSegments(title = title, query = query ?: "").forEach { segment ->
            if (segment.highlighted) {
                withStyle(highlightStyle) {
                    append(segment.text)
                }
            } else {
                append(segment.text)
            }
        }
    }
}

/**
 * Converts epoch milliseconds to local time in timeZone, which defaults to the system zone, then
 * formats it. The prefix check is case-sensitive: "zh-CN" and "ja" pick the year-first format,
 * while "en" or "ZH" fall to the month-first one.
 */
internal fun formatArtifactTime(
    epochMillis: Long,
    languageCode: String,
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    val dateTime = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(timeZone)
    val formatter =
        when {
            languageCode.startsWith("zh") || languageCode.startsWith("ja") -> {
                EAST_ASIAN_ARTIFACT_TIME_FORMAT
            }

            else -> {
                ENGLISH_ARTIFACT_TIME_FORMAT
            }
        }
    return formatter.format(dateTime)
}

/**
 * A non-null painter wins; otherwise the drawable comes from iconResource. Feishu artifacts with a
 * resource issue get the grey filter. The list variant centres the 36dp icon in a 40dp box; the
 * grid variant draws 56dp unboxed.
 */
@Composable
private fun ArtifactIcon(
    artifact: MySpaceArtifact,
    grid: Boolean,
    painter: Painter? = null,
) {
    val iconContent: @Composable () -> Unit = {
        Image(
            painter = painter ?: painterResource(iconResource(artifact, grid)),
            contentDescription = null,
            modifier = Modifier.size(
                if (grid) {
                    MySpaceArtifactGridIconSize
                } else {
                    36.dp
                },
            ),
            colorFilter = if (artifact.hasFeishuResourceIssue) feishuDisabledColorFilter() else null,
        )
    }
    if (grid) {
        iconContent()
    } else {
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            iconContent()
        }
    }
}

/**
 * Checks run in order, so an artifact flagged as both Feishu document and image gets the document
 * icon. Only artifacts of no listed kind differ between grid and list.
 */
private fun iconResource(
    artifact: MySpaceArtifact,
    grid: Boolean,
): DrawableResource =
    when {
        artifact.isFeishuDocument -> Res.drawable.cmp_ic_my_space_lark_doc
        artifact.isImageArtifact -> Res.drawable.cmp_ic_my_space_image
        artifact.isVideoArtifact -> Res.drawable.cmp_ic_my_space_video
        artifact.isHtmlArtifact -> Res.drawable.cmp_ic_my_space_html
        grid -> Res.drawable.cmp_ic_my_space_artifact_grid
        else -> Res.drawable.cmp_ic_my_space_artifact_list
    }

/**
 * Grey text for Feishu artifacts with a resource issue, default text colour for everything else.
 */
@Composable
private fun artifactTextColor(artifact: MySpaceArtifact): Color =
    if (artifact.hasFeishuResourceIssue) {
        TraeTheme.colors.textTextDisabled
    } else {
        TraeTheme.colors.textTextDefault
    }

// Luminance-based grayscale matrix whose contrast is derived from the disabled text colour.
@Composable
private fun feishuDisabledColorFilter(): ColorFilter {
    // scale shrinks as the disabled colour's red channel grows. For example, red 0.5 gives scale =
    // 0.5 / 0.56348634 ≈ 0.887 and offset = 255 × (1 - 0.887) ≈ 28.8.
    val scale = (1f - TraeTheme.colors.textTextDisabled.red) / 0.56348634f
    val offset = COLOR_MATRIX_CHANNEL_MAX * (1f - scale)
    val lumR = 0.213f * scale
    val lumG = 0.715f * scale
    val lumB = 0.072f * scale
    // The first three rows are identical and their weights sum to 1, so each pixel becomes grey
    // level v, then v × scale + offset. White stays 255, black becomes offset, and the alpha row
    // passes alpha through unchanged.
    return ColorFilter.colorMatrix(
        ColorMatrix(
            floatArrayOf(
                lumR,
                lumG,
                lumB,
                0f,
                offset,
                lumR,
                lumG,
                lumB,
                0f,
                offset,
                lumR,
                lumG,
                lumB,
                0f,
                offset,
                0f,
                0f,
                0f,
                1f,
                0f,
            ),
        ),
    )
}

/**
 * 16dp pin icon tinted with the tertiary icon colour. A null painter falls back to the pinned
 * drawable, and the tag carries the display title.
 */
@Composable
private fun PinnedIcon(
    artifact: MySpaceArtifact,
    painter: Painter? = null,
) {
    val artifactTitle = artifactDisplayTitle(artifact)
    Image(
        painter = painter ?: painterResource(Res.drawable.cmp_ic_my_space_pinned),
        contentDescription = null,
        modifier = Modifier
            .size(16.dp)
            .testTag("cmp_my_space_pinned_$artifactTitle"),
        colorFilter = ColorFilter.tint(TraeTheme.colors.iconIconTertiary),
    )
}

/**
 * Same rule as feishuDisplayTitle, but it resolves the untitled placeholder itself in composition
 * instead of taking it as an argument.
 */
@Composable
private fun artifactDisplayTitle(artifact: MySpaceArtifact): String =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.EmptyTitle -> kmpStringResource(Res.string.cmp_my_space_untitled_document)
        else -> artifact.displayName
    }

/**
 * Only NoPermission and NotFoundOrInvalid produce text; every other status returns null, which
 * makes ListArtifact show the time instead.
 */
@Composable
private fun artifactStatusText(artifact: MySpaceArtifact): String? =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> kmpStringResource(Res.string.cmp_my_space_feishu_no_permission)
        MySpaceFeishuStatus.NotFoundOrInvalid -> kmpStringResource(Res.string.cmp_my_space_feishu_link_unavailable)
        else -> null
    }

/**
 * Non-composable twin of artifactStatusText, returning the resource itself so ArtifactImage can
 * show it as failure text.
 */
private fun artifactFeishuIssueMessage(artifact: MySpaceArtifact): StringResource? =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> Res.string.cmp_my_space_feishu_no_permission
        MySpaceFeishuStatus.NotFoundOrInvalid -> Res.string.cmp_my_space_feishu_link_unavailable
        else -> null
    }

/**
 * Warning colour for missing permission, error colour for an unavailable link; the tertiary
 * fallback matches the time subtitle.
 */
@Composable
private fun artifactStatusTextColor(artifact: MySpaceArtifact): Color =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> TraeTheme.colors.statusWarningDefault
        MySpaceFeishuStatus.NotFoundOrInvalid -> TraeTheme.colors.statusErrorDefault
        else -> TraeTheme.colors.textTextTertiary
    }

/**
 * 20dp more button. It records its centre in root coordinates and, on tap, sends OpenMore with
 * that centre so the menu can be anchored at it.
 */
@Composable
private fun MoreButton(
    artifact: MySpaceArtifact,
    handler: KmpClickHandler,
    onAction: (MySpaceAction) -> Unit,
    icon: Painter? = null,
) {
    // The centre starts at 0,0 and is reset per artifact id. A tap before the first position
    // report would therefore anchor at the root origin.
    var centerX by remember(artifact.id) { mutableStateOf(0f) }
    var centerY by remember(artifact.id) { mutableStateOf(0f) }
    val artifactTitle = artifactDisplayTitle(artifact)

    Box(
        modifier = Modifier
            .size(MySpaceArtifactMoreIconSize)
            // Track the button's center in root coordinates to anchor the more menu.
            .onGloballyPositioned { coords ->
                val r = coords.positionInRoot()
                // Centre is the top-left corner in root coordinates plus half the size. A 20dp
                // button at root (300, 480) at density 2 is 40px wide, giving a centre of (320,
                // 500).
                centerX = r.x + coords.size.width / 2f
                centerY = r.y + coords.size.height / 2f
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = remember(onAction, handler, artifact) {
                    {
                        // centerX and centerY are read when the tap happens, not when the lambda
                        // is remembered, so the anchor reflects the latest layout.
                        handler.tryHandle {
                            onAction(
                                MySpaceAction.OpenMore(
                                    artifactId = artifact.id,
                                    anchorX = centerX,
                                    anchorY = centerY,
                                ),
                            )
                        }
                    }
                },
            )
            .testTag("cmp_my_space_more_$artifactTitle"),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = icon ?: painterResource(Res.drawable.cmp_ic_my_space_more),
            contentDescription = null,
            modifier = Modifier.size(MySpaceArtifactMoreIconSize),
            colorFilter = ColorFilter.tint(
                color = TraeTheme.colors.iconIconDefault,
            ),
        )
    }
}

/**
 * Popup menu for one artifact. Entries depend on its kind: pin or unpin when allowed, then copy
 * link and new chat for Feishu documents, or share (HTML with sharing enabled) and open in task
 * otherwise. At most three entries are ever built.
 */
@Composable
private fun MySpaceMoreMenu(
    state: MySpaceMenuState,
    artifact: MySpaceArtifact,
    showPin: Boolean,
    canShare: Boolean,
    offset: Offset,
    onAction: (MySpaceAction) -> Unit,
) {
    // One click handler per menu entry, recreated when the artifact changes.
    val pinClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val shareClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val openClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val copyClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val startChatClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    // The label follows the current pin state, and the click below reads the same flag to choose
    // Unpin or Pin.
    val pinLabel = if (artifact.isPinned) {
        kmpStringResource(Res.string.cmp_my_space_unpin)
    } else {
        kmpStringResource(Res.string.cmp_my_space_pin)
    }

    // Each entry key includes the artifact id, and each click runs through its own handler, so
    // tapping one entry does not affect the others.
    val items = buildList<TraeContextMenuItem> {
        if (showPin) {
            add(
                TraeContextMenuItem(
                    key = "pin_${artifact.id}",
                    text = pinLabel,
                    onClick = {
                        pinClickHandler.tryHandle {
                            onAction(
                                if (artifact.isPinned) {
                                    MySpaceAction.Unpin(artifact.id)
                                } else {
                                    MySpaceAction.Pin(artifact.id)
                                },
                            )
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_pin,
                ),
            )
        }

        if (artifact.isFeishuDocument) {
            add(
                TraeContextMenuItem(
                    key = "copy_${artifact.id}",
                    text = kmpStringResource(Res.string.cmp_my_space_copy_link),
                    onClick = {
                        copyClickHandler.tryHandle {
                            onAction(MySpaceAction.CopyLink(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_link,
                ),
            )
            add(
                TraeContextMenuItem(
                    key = "start_${artifact.id}",
                    text = kmpStringResource(Res.string.cmp_my_space_start_new_chat),
                    onClick = {
                        startChatClickHandler.tryHandle {
                            onAction(MySpaceAction.StartNewChatWithDocument(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_new_chat,
                ),
            )
        } else {
            // Share is offered only for HTML artifacts and only when htmlShareEnabled was passed
            // as canShare. Open in task is always added for non-Feishu artifacts.
            if (artifact.isHtmlArtifact && canShare) {
                add(
                    TraeContextMenuItem(
                        key = "share_${artifact.id}",
                        text = kmpStringResource(Res.string.cmp_my_space_share),
                        onClick = {
                            shareClickHandler.tryHandle {
                                onAction(MySpaceAction.Share(artifact.id))
                            }
                        },
                        icon = Res.drawable.cmp_ic_my_space_share,
                    ),
                )
            }

            add(
                TraeContextMenuItem(
                    key = "open_${artifact.id}",
                    text = kmpStringResource(Res.string.cmp_my_space_open_in_task),
                    onClick = {
                        openClickHandler.tryHandle {
                            onAction(MySpaceAction.OpenInTask(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_open_task,
                ),
            )
        }
    }

    // The menu anchor is shifted by the given offset.
    val anchorX = state.anchorX - offset.x
    val anchorY = state.anchorY - offset.y

    // The anchor comes from MoreButton in root coordinates, minus the content box's root position.
    // A button centre of (320, 500) with the box at (0, 120) gives an anchor of (320, 380). The
    // 16dp margin is passed on to the popup placement.
    val position =
        TraeContextMenuPosition.Anchored(
            anchorX,
            anchorY,
            MySpaceMoreMenuHorizontalMargin,
        )

    // Feishu menus are 220dp wide and all others 193dp; every item is 48dp tall with 8dp of
    // content padding.
    val menuWidth = if (artifact.isFeishuDocument) {
        220.dp
    } else {
        193.dp
    }

    val menuHeight = 48.dp

    // Dismissing the popup sends CloseMore, which is expected to clear state.menu and remove the
    // menu from MySpaceContent.
    val onDismiss = remember(onAction) {
        {
            onAction(MySpaceAction.CloseMore)
        }
    }

    TraeContextMenuPopup(
        items = items,
        position = position,
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("cmp_my_space_more_menu"),
        menuWidth = menuWidth,
        itemHeight = menuHeight,
        contentPadding = 8.dp,
    )
}

// One pinned cell of the grid: the card of artifacts[index] and its bottom gap; image state and
// thumbnail request are looked up by artifact id.
@Composable
private fun MySpaceGridPinnedItem(
    artifacts: List<MySpaceArtifact>,
    index: Int,
    painters: MySpaceGridPainters,
    artifactStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (String, ArtifactPrepareRequest) -> Unit,
    onAction: (MySpaceAction) -> Unit,
    myspaceState: MySpaceUiState,
    myspaceCoverDecodeSize: ArtifactImageDecodeSize,
) {
    // No bounds check: the grid calls this only with indices below artifacts.size.
    val artifact = artifacts[index]
    Column {
        GridArtifact(
            artifact,
            painters,
            onAction,
            artifactStates[artifact.id],
            onRetainArtifactImage,
            onReleaseArtifactImage,
            onArtifactImageLoadFailed,
            myspaceState.thumbnailRequests[artifact.id],
            myspaceCoverDecodeSize,
        )
        // The grid arranges rows from the top with no vertical spacing, so this 13dp spacer is the
        // gap between card rows.
        Spacer(Modifier.height(13.dp))
    }
}

// A library cell is drawn like a pinned one.
@Composable
private fun MySpaceGridLibraryItem(
    artifacts: List<MySpaceArtifact>,
    index: Int,
    painters: MySpaceGridPainters,
    artifactStates: Map<String, ArtifactImageUiState>,
    onRetainArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    onArtifactImageLoadFailed: (String, ArtifactPrepareRequest) -> Unit,
    onAction: (MySpaceAction) -> Unit,
    myspaceState: MySpaceUiState,
    myspaceCoverDecodeSize: ArtifactImageDecodeSize,
) = MySpaceGridPinnedItem(
    artifacts, index, painters, artifactStates, onRetainArtifactImage, onReleaseArtifactImage,
    onArtifactImageLoadFailed, onAction, myspaceState, myspaceCoverDecodeSize,
)

// A card tap opens the artifact's preview, at most once per click interval.
private fun handleMySpaceCardClick(
    handler: KmpClickHandler,
    artifact: MySpaceArtifact,
    onAction: (MySpaceAction) -> Unit,
) {
    handler.tryHandle { onAction(MySpaceAction.OpenPreview(artifact.id)) }
}
