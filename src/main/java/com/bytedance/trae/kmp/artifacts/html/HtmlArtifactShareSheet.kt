/*
 * Renders the share sheet for an HTML artifact. A stateful entry point gets a view model, collects
 * its state and one-off effects, and turns button taps into view model actions. It passes the
 * state to a stateless overload that draws the UI. That overload shows a spinner while loading.
 * Otherwise it shows a description with either one generate-link button or, once shared, the link
 * plus stop and copy buttons. The body measures its own height, and the sheet turns any growth
 * past a fixed minimum into a preferred height for the host, added on top of one of the two base
 * constants below.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_copy_link
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_device_offline
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_generate_link
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_generating_link
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_link_generate_failed
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_copied
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_link_desc
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_link_desc_shared
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_link_icon
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_unlink_icon
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_stop_sharing
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_stop_sharing_failed
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.components.TraeLoadingButton
import com.bytedance.trae.kmp.ui.generated.resources.Res as CommonRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_checkmark
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_link_copied
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Base preferred sheet height, in dp units, for the loading and not-yet-shared layouts; any
 * measured body height beyond the 124dp minimum is added to it before it reaches the host.
 */
const val HtmlArtifactShareSheetCompactPreferredHeight = 232.0

/**
 * Base preferred sheet height, in dp units, for the shared layout; its body minimum is 196dp, and
 * taller content is added on top.
 */
const val HtmlArtifactShareSheetSharedPreferredHeight = 300.0

@Composable
fun HtmlArtifactShareSheetContent(
    target: HtmlArtifactShareTarget,
    repository: HtmlArtifactShareRepository,
    modifier: Modifier = Modifier,
    bottomInset: Dp = 0.dp,
    onPreferredSheetHeightChanged: (Double) -> Unit = {},
) {
    // The viewModel initializer runs only when the current ViewModelStoreOwner has no instance of
    // this type yet, so later changes to target or repository do not rebuild the model.
    val model: HtmlArtifactShareSheetViewModel = viewModel {
        HtmlArtifactShareSheetViewModel(target, repository)
    }
    val stateValue by model.state.collectAsState()
    val copiedMessage = kmpStringResource(CommonRes.string.trae_common_link_copied)
    val deviceOfflineMessage = kmpStringResource(Res.string.trae_html_artifact_device_offline)
    val generateFailedMessage = kmpStringResource(Res.string.trae_html_artifact_link_generate_failed)
    val stopFailedMessage = kmpStringResource(Res.string.trae_html_artifact_stop_sharing_failed)
    // Wrapping each message in rememberUpdatedState lets the long-running effect collector read
    // the current string when an effect arrives, without restarting collection when the text
    // changes.
    val copiedMessageState = androidx.compose.runtime.rememberUpdatedState(copiedMessage)
    val deviceOfflineMessageState = androidx.compose.runtime.rememberUpdatedState(deviceOfflineMessage)
    val generateFailedMessageState = androidx.compose.runtime.rememberUpdatedState(generateFailedMessage)
    val stopFailedMessageState = androidx.compose.runtime.rememberUpdatedState(stopFailedMessage)
    // Keyed on the model only, so effects are collected for as long as this model stays in
    // composition, and the collector is given the State holders rather than fixed strings.
    androidx.compose.runtime.LaunchedEffect(model) {
        model.effects.collect(
            HtmlArtifactShareSheetEffectCollector(
                latestCopiedMessage = copiedMessageState,
                latestDeviceOfflineMessage = deviceOfflineMessageState,
                latestStopFailedMessage = stopFailedMessageState,
                latestGenerateFailedMessage = generateFailedMessageState,
            ),
        )
    }
    // Delegates drawing to the stateless overload. The when is an expression with no else branch,
    // so it must stay exhaustive: a new UI action needs a matching branch here.
    HtmlArtifactShareSheetContent(
        state = stateValue,
        onAction = { action ->
            model.onAction(
                when (action) {
                    HtmlArtifactShareSheetUiAction.CopyLink -> HtmlArtifactShareSheetAction.CopyLink
                    HtmlArtifactShareSheetUiAction.StartSharing -> HtmlArtifactShareSheetAction.StartSharing
                    HtmlArtifactShareSheetUiAction.StopSharing -> HtmlArtifactShareSheetAction.StopSharing
                }
            )
        },
        modifier = modifier,
        bottomInset = bottomInset,
        onPreferredSheetHeightChanged = onPreferredSheetHeightChanged,
    )
}

/**
 * Stateless sheet that depends only on the given state and reports its preferred height. It can be
 * driven directly, without a view model.
 */
@Composable
fun HtmlArtifactShareSheetContent(
    state: HtmlArtifactShareSheetUiState,
    onAction: (HtmlArtifactShareSheetUiAction) -> Unit,
    modifier: Modifier = Modifier,
    bottomInset: Dp = 0.dp,
    onPreferredSheetHeightChanged: (Double) -> Unit = {},
) {
    val density = LocalDensity.current
    // Minimum body height from the section constants: shared is 52 + 72 * 2 = 196dp, not shared is
    // 52 + 72 = 124dp.
    val minimumSheetContentHeight =
        if (state.isShared) {
            ShareSheetDescriptionMinHeight + (ShareSheetButtonSectionHeight * 2)
        } else {
            ShareSheetDescriptionMinHeight + ShareSheetButtonSectionHeight
        }
    // Holds the most recent measured body height, not a running maximum. Keying remember on
    // isShared resets it to the new layout's minimum when sharing flips, so a height measured for
    // the other layout is never carried over before onSizeChanged reports again.
    var maximumBodyHeight by remember(state.isShared) { mutableStateOf(minimumSheetContentHeight) }
    // Runs again whenever the layout mode or the measured height changes, so the host is told a
    // new preferred height after each remeasure as well as on first composition, when the extra
    // height is still zero.
    androidx.compose.runtime.LaunchedEffect(
        state.isShared,
        maximumBodyHeight,
    ) {
        val preferredHeight =
            if (state.isShared) {
                HtmlArtifactShareSheetSharedPreferredHeight
            } else {
                HtmlArtifactShareSheetCompactPreferredHeight
            }
        // Extra height is the measured body minus its minimum, clamped at zero. Example: not
        // shared, body measures 140dp, extra is 140 - 124 = 16dp, so the host receives 232 + 16 =
        // 248.
        val extraBodyHeight = (maximumBodyHeight - minimumSheetContentHeight).coerceAtLeast(0.dp)
        // Dp.value is the raw dp number, so the callback receives a height in dp units as a
        // Double, not pixels.
        onPreferredSheetHeightChanged(preferredHeight + extraBodyHeight.value)
    }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(TraeTheme.colors.bgBgBaseSecondary)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(bottom = bottomInset)
                .testTag("cmp_html_artifact_share_sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when {
            state.isLoading -> {
                // The loading placeholder uses the same 124dp as the unshared body minimum. It
                // never reports a size, so the sheet height stays at the remembered minimum while
                // loading.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(ShareSheetDescriptionMinHeight + ShareSheetButtonSectionHeight),
                    contentAlignment = Alignment.Center,
                ) {
                    TraeActivityIndicator(
                        modifier = Modifier.size(ShareSheetLoadingSize),
                        color = TraeTheme.colors.iconIconSecondary,
                    )
                }
            }

            else -> {
                // The body reports its height in pixels, and it is converted to dp with the
                // current density before being compared with the dp minimum.
                ShareSheetBody(
                    state = state,
                    onAction = onAction,
                    onContentHeightChanged = { heightPx ->
                        maximumBodyHeight =
                            with(density) {
                                heightPx.toDp()
                            }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun ShareSheetBody(
    state: HtmlArtifactShareSheetUiState,
    onAction: (HtmlArtifactShareSheetUiAction) -> Unit,
    onContentHeightChanged: (Int) -> Unit,
    modifier: Modifier,
) {
    // wrapContentHeight(unbounded = true) lets the column measure at its full content height even
    // when the parent offers less room. onSizeChanged then reports the real content height, which
    // the sheet needs in order to ask for more space.
    Column(
        modifier =
            modifier
                .wrapContentHeight(unbounded = true)
                .onSizeChanged { sizeValue ->
                    onContentHeightChanged(sizeValue.height)
                },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // heightIn comes before the paddings, so the 52dp minimum includes the 16dp top and 14dp
        // bottom padding, leaving at least 22dp for the text.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = ShareSheetDescriptionMinHeight)
                    .padding(horizontal = ShareSheetHorizontalPadding)
                    .padding(
                        top = ShareSheetDescriptionTopPadding,
                        bottom = ShareSheetDescriptionBottomPadding,
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text =
                    kmpStringResource(
                        if (state.isShared) {
                            Res.string.trae_html_artifact_share_link_desc_shared
                        } else {
                            Res.string.trae_html_artifact_share_link_desc
                        }
                    ),
                color = TraeTheme.colors.textTextDefault,
                style = TraeTheme.typography.bodySm,
            )
        }

        // The shared layout stacks two 72dp-minimum sections: the link row and the button row.
        // Each starts with a 12dp top gap, so a 48dp child leaves 12dp spare at the bottom.
        if (state.isShared) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = ShareSheetButtonSectionHeight)
                        .padding(horizontal = ShareSheetHorizontalPadding)
                        .padding(top = ShareSheetButtonGap),
                contentAlignment = Alignment.TopStart,
            ) {
                // A null shareUrl is shown as an empty link box rather than hiding the box.
                ShareLinkContainer(text = state.shareUrl.orEmpty())
            }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = ShareSheetButtonSectionHeight)
                        .padding(horizontal = ShareSheetHorizontalPadding)
                        .padding(top = ShareSheetButtonGap),
                horizontalArrangement = Arrangement.spacedBy(ShareSheetButtonGap),
                verticalAlignment = Alignment.Top,
            ) {
                // The stop button is never inverted, so its background stays the overlay color,
                // and only its text color follows canStop.
                SheetButton(
                    text = kmpStringResource(Res.string.trae_html_artifact_stop_sharing),
                    enabledValue = state.canStop,
                    loadingValue = state.isStopping,
                    invertedValue = false,
                    modifier = Modifier.weight(1f),
                    iconResource =
                        if (state.isStopping) {
                            // While stopping, the unlink icon is dropped, so only the button's
                            // loading state is shown.
                            null
                        } else {
                            Res.drawable.trae_html_artifact_share_unlink_icon
                        },
                ) {
                    onAction(HtmlArtifactShareSheetUiAction.StopSharing)
                }
                // The label also feeds SheetButton's test tag, so the copy button's tag changes
                // when it switches to the copied text.
                val copyLabel =
                    kmpStringResource(
                        if (state.isCopied) {
                            Res.string.trae_html_artifact_share_copied
                        } else {
                            Res.string.trae_html_artifact_copy_link
                        }
                    )
                SheetButton(
                    text = copyLabel,
                    enabledValue = state.canCopy,
                    loadingValue = false,
                    invertedValue = !state.isCopied,
                    modifier = Modifier.weight(1f),
                    successValue = state.isCopied,
                    iconResource =
                        if (state.isCopied) {
                            CommonRes.drawable.trae_cmp_checkmark
                        } else {
                            Res.drawable.trae_html_artifact_share_link_icon
                        },
                ) {
                    onAction(HtmlArtifactShareSheetUiAction.CopyLink)
                }
            }
        } else {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = ShareSheetButtonSectionHeight)
                        .padding(horizontal = ShareSheetHorizontalPadding)
                        .padding(top = ShareSheetButtonGap),
                contentAlignment = Alignment.TopStart,
            ) {
                // The only button in the unshared layout. It is always inverted, shows loading
                // while generating, and has no icon.
                SheetButton(
                    text =
                        kmpStringResource(
                            if (state.isGenerating) {
                                Res.string.trae_html_artifact_generating_link
                            } else {
                                Res.string.trae_html_artifact_generate_link
                            }
                        ),
                enabledValue = state.canGenerate,
                loadingValue = state.isGenerating,
                invertedValue = true,
                modifier = Modifier.fillMaxWidth(),
                    onClick = { onAction(HtmlArtifactShareSheetUiAction.StartSharing) },
                )
            }
        }
    }
}

@Composable
private fun ShareLinkContainer(
    text: String,
) {
    // The link box has a minimum height of 48dp. The same rounded shape is used for clipping and
    // for the 1dp border, so the background and the outline share a corner radius.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = ShareSheetLinkContainerHeight)
                .clip(RoundedCornerShape(ShareSheetLinkContainerRadius))
                .background(TraeTheme.colors.bgBgBaseDefault)
                .border(
                    border = BorderStroke(1.dp, TraeTheme.colors.borderBorderNeutralL1),
                    shape = RoundedCornerShape(ShareSheetLinkContainerRadius),
                )
                .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // softWrap off and maxLines 1 keep a long URL on one line, cut off with an ellipsis
        // instead of growing the box.
        Text(
            text = text,
            color = TraeTheme.colors.textTextSecondary,
            style = TraeTheme.typography.bodyXs,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Shared button wrapper that turns the success, inverted and enabled flags into colors and an
 * optional leading icon tinted to match the text.
 */
@Composable
private fun SheetButton(
    text: String,
    enabledValue: Boolean,
    loadingValue: Boolean,
    invertedValue: Boolean,
    modifier: Modifier = Modifier,
    successValue: Boolean = false,
    iconResource: org.jetbrains.compose.resources.DrawableResource? = null,
    onClick: () -> Unit,
) {
    // Order matters: success wins first. Then inverted buttons pick the enabled or disabled
    // inverted background. Every non-inverted button uses the overlay background whether or not it
    // is enabled.
    val containerColor =
        when {
            successValue -> TraeTheme.colors.statusSuccessSurfaceL1
            invertedValue && enabledValue -> TraeTheme.colors.bgBgInvert
            invertedValue -> TraeTheme.colors.bgBgInvertDisabled
            else -> TraeTheme.colors.bgBgOverlayL1
        }
    // Follows the same precedence as the background. Non-inverted buttons are the only ones whose
    // text color also checks enabledValue.
    val contentColor =
        when {
            successValue -> TraeTheme.colors.statusSuccessDefault
            invertedValue && enabledValue -> TraeTheme.colors.textTextOnaccent
            invertedValue -> TraeTheme.colors.textTextDisabled
            enabledValue -> TraeTheme.colors.textTextDefault
            else -> TraeTheme.colors.textTextDisabled
        }
    TraeLoadingButton(
        text = text,
        loading = loadingValue,
        onClick = onClick,
        modifier = modifier.testTag("cmp_html_artifact_share_action_$text"),
        enabled = enabledValue,
        containerColor = containerColor,
        contentColor = contentColor,
        height = ShareSheetButtonHeight,
        shape = RoundedCornerShape(ShareSheetButtonRadius),
        textStyle = TraeTheme.typography.bodyBaseMd,
        indicatorSize = ShareSheetIconSize,
        indicatorSpacing = ShareSheetIconGap,
        leadingContent =
            if (iconResource == null) {
                null
            } else {
                // A leading slot is created only when an icon is given. The icon is decorative (no
                // content description) and tinted with the same content color as the label.
                @Composable {
                    Icon(
                        painter = painterResource(iconResource),
                        contentDescription = null,
                        modifier = Modifier.size(ShareSheetIconSize),
                        tint = contentColor,
                    )
                }
            },
    )
}

/**
 * Layout constants in dp. ShareSheetDescriptionMinHeight and ShareSheetButtonSectionHeight also
 * drive the minimum-height arithmetic in the sheet, so changing them shifts the preferred height
 * the host receives.
 */
private val ShareSheetHorizontalPadding = 16.dp
private val ShareSheetDescriptionTopPadding = 16.dp
private val ShareSheetDescriptionBottomPadding = 14.dp
/**
 * Description section minimum, including its 16dp top and 14dp bottom padding.
 */
private val ShareSheetDescriptionMinHeight = 52.dp
/**
 * Button section minimum, including the 12dp top gap above a 48dp button or link box.
 */
private val ShareSheetButtonSectionHeight = 72.dp
private val ShareSheetLinkContainerRadius = 12.dp
private val ShareSheetLinkContainerHeight = 48.dp
private val ShareSheetButtonHeight = 48.dp
private val ShareSheetButtonRadius = 14.dp
/**
 * Used both as the top padding of each button section and as the horizontal spacing between the
 * two shared-state buttons.
 */
private val ShareSheetButtonGap = 12.dp
private val ShareSheetIconSize = 18.dp
private val ShareSheetIconGap = 8.dp
/**
 * Spinner size for the loading placeholder, the same as the button icon size.
 */
private val ShareSheetLoadingSize = 18.dp
