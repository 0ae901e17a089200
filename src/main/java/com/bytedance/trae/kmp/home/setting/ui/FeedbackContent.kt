/*
 * Renders the feedback form from a FeedbackUiState and reports every user intent back through
 * FeedbackAction callbacks, keeping no form data of its own. FeedbackContent stacks three cards
 * (type chips, a description editor with an attachment strip, a contact editor), an optional
 * failure line and a submit button. Attachment picking and submitting call the host's
 * onAddAttachment or onSubmit when given and otherwise fall back to an action. The root records
 * its own root position and both editors' root bounds so a tap anywhere else clears focus. When
 * KmpHostEnvironment.isDebug() is true, test tags and content descriptions are added to most
 * nodes; role, selected, disabled and state semantics are set in every build.
 */
package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_feedback_camera_with_plus
import com.bytedance.trae.home.generated.resources.cmp_ic_feedback_video
import com.bytedance.trae.home.generated.resources.cmp_ic_setting_feedback
import com.bytedance.trae.home.generated.resources.trae_feedback_add_attachment
import com.bytedance.trae.home.generated.resources.trae_feedback_contact_description
import com.bytedance.trae.home.generated.resources.trae_feedback_contact_hint
import com.bytedance.trae.home.generated.resources.trae_feedback_contact_title
import com.bytedance.trae.home.generated.resources.trae_feedback_description
import com.bytedance.trae.home.generated.resources.trae_feedback_submit
import com.bytedance.trae.home.generated.resources.trae_feedback_submit_failure
import com.bytedance.trae.home.generated.resources.trae_feedback_type
import com.bytedance.trae.home.generated.resources.trae_feedback_type_account
import com.bytedance.trae.home.generated.resources.trae_feedback_type_bug
import com.bytedance.trae.home.generated.resources.trae_feedback_type_crash
import com.bytedance.trae.home.generated.resources.trae_feedback_type_other
import com.bytedance.trae.home.generated.resources.trae_feedback_type_suggestion
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAttachment
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAttachmentKind
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackUploadStatus
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackUiState
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.components.TraeAttachmentPreview
import com.bytedance.trae.kmp.ui.components.TraeAttachmentPreviewState
import com.bytedance.trae.kmp.ui.components.TraeAttachmentStatus
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun FeedbackContent(
    state: FeedbackUiState,
    onAction: (FeedbackAction) -> Unit,
    onAddAttachment: (() -> Unit)? = null,
    onSubmit: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Theme colors and typography are read once here and passed down by closure to the cards built
    // below.
    val colors = TraeTheme.colors
    val typography = TraeTheme.typography
    // Read on every composition; when false, every e2eSemantics call and tag branch below adds
    // nothing, so release builds carry no test tags.
    val exposeE2ESemantics = KmpHostEnvironment.isDebug()
    // Remembered so the submit button keeps the same handler instance across recompositions
    // instead of getting a new one each time.
    val clickHandler = remember { KmpClickHandler() }
    val focusManager = LocalFocusManager.current
    // Root-coordinate origin of this Column, updated after each layout; tap positions are local to
    // it and need this offset to be compared with the editor bounds.
    var contentRootOffset by remember { mutableStateOf(Offset.Zero) }
    // Null until the editor is first laid out; while null, no tap counts as inside that editor, so
    // any tap clears focus.
    var descriptionEditorRect by remember { mutableStateOf<Rect?>(null) }
    var contactEditorRect by remember { mutableStateOf<Rect?>(null) }
    // pointerInput is keyed only on focusManager, so its gesture coroutine is not restarted when
    // these values change; these State holders let the running loop read the latest offset and
    // bounds.
    val latestContentRootOffset = rememberUpdatedState(contentRootOffset)
    val latestDescriptionEditorRect = rememberUpdatedState(descriptionEditorRect)
    val latestContactEditorRect = rememberUpdatedState(contactEditorRect)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgBgBaseSecondary)
            .e2eSemantics(
                expose = exposeE2ESemantics,
                testTag = "solo.e2e.feedback.root",
                contentDescription = "cmp_feedback_root"
            )
            .onGloballyPositioned { contentRootOffset = it.positionInRoot() }
            .pointerInput(focusManager) {
                // Taps outside both editors clear the focus
                awaitEachGesture {
                    // requireUnconsumed = false lets the loop see downs that a child such as a
                    // chip or text field has already consumed; nothing here consumes the event, so
                    // children still receive it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Converts the local down position to root coordinates to match boundsInRoot;
                    // e.g. Column at (0, 80) and a tap at local (20, 50) gives (20, 130).
                    val position = latestContentRootOffset.value + down.position
                    val tappedDescription = latestDescriptionEditorRect.value?.contains(position) == true
                    val tappedContact = latestContactEditorRect.value?.contains(position) == true
                    // Focus is cleared only when the tap lies outside both recorded editor
                    // rectangles; a tap inside either one leaves focus alone.
                    if (!tappedDescription && !tappedContact) {
                        focusManager.clearFocus(force = false)
                    }
                }
            }
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Feedback Type Card
        FeedbackCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextLabel(kmpStringResource(Res.string.trae_feedback_type))
                // A red asterisk beside the label marks the type as a required field.
                Text(" *", color = colors.statusErrorDefault, style = typography.bodyBase)
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The first two FeedbackType entries, in declaration order, share the top row;
                // each has weight 1, so they split the row width equally.
                FeedbackType.entries.take(2).forEach { type ->
                    FeedbackTypeChip(
                        type = type,
                        selected = state.selectedType == type,
                        onAction = onAction,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every entry after the second goes on the bottom row; with the five types mapped
                // in titleResource, that row splits its width three ways, so its chips are
                // narrower than the top row's.
                FeedbackType.entries.drop(2).forEach { type ->
                    FeedbackTypeChip(
                        type = type,
                        selected = state.selectedType == type,
                        onAction = onAction,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }

        // Description Card
        FeedbackCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextLabel(kmpStringResource(Res.string.trae_feedback_description))
                Text(" *", color = colors.statusErrorDefault, style = typography.bodyBase)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // A fixed 283 dp box holds the 170 dp editor at its top and the attachment strip
            // aligned to its bottom, so adding attachments never changes the card's height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(283.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.bgBgBaseSecondary)
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Its bounds are recorded on the editor node itself, inside the box's 12 dp
                // padding, so a tap on that padding counts as outside and clears focus.
                FeedbackDescriptionEditor(
                    value = state.description,
                    onValueChange = { onAction(FeedbackAction.UpdateDescription(it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(170.dp)
                        .onGloballyPositioned { descriptionEditorRect = it.boundsInRoot() }
                        .semantics {
                            if (exposeE2ESemantics) {
                                testTag = "solo.e2e.feedback.descriptionField"
                                contentDescription = "cmp_feedback_description"
                            }
                            // Set in every build, not only in debug, so the current description
                            // text is exposed as the field's state.
                            stateDescription = state.description
                        },
                    textStyle = typography.bodySm.copy(color = colors.textTextDefault),
                    cursorBrush = SolidColor(colors.textTextDefault),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    placeholder = { FeedbackDescriptionHint(kmpStringResource(Res.string.trae_feedback_description)) }
                )
                // Prefers the host's onAddAttachment; without one it dispatches OpenPicker so the
                // view model handles picking.
                FeedbackAttachments(
                    state = state,
                    exposeE2ESemantics = exposeE2ESemantics,
                    onAction = onAction,
                    onAddAttachment = {
                        if (onAddAttachment != null) {
                            onAddAttachment.invoke()
                        } else {
                            onAction(FeedbackAction.OpenPicker)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .clipToBounds()
                )
            }
        }

        // Contact Info Card
        FeedbackCard {
            TextLabel(kmpStringResource(Res.string.trae_feedback_contact_title))
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = kmpStringResource(Res.string.trae_feedback_contact_description),
                color = colors.textTextDisabled,
                style = typography.footnote
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Bounds are captured before clip, background and padding in the chain, so the
            // recorded rectangle includes the 12 dp padded area and taps there keep focus, unlike
            // the description box.
            FeedbackContactEditor(
                value = state.contactInfo,
                onValueChange = { onAction(FeedbackAction.UpdateContactInfo(it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 46.dp)
                    .onGloballyPositioned { contactEditorRect = it.boundsInRoot() }
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.bgBgBaseSecondary)
                    .padding(12.dp),
                textStyle = typography.bodySm.copy(color = colors.textTextDefault),
                cursorBrush = SolidColor(colors.textTextDefault),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                placeholder = { FeedbackContactHint(kmpStringResource(Res.string.trae_feedback_contact_hint)) }
            )
        }

        // The failure line appears only while the state reports a failed submission and disappears
        // once that flag clears.
        if (state.submissionFailed) {
            Text(
                text = kmpStringResource(Res.string.trae_feedback_submit_failure),
                color = colors.statusErrorDefault,
                style = typography.bodySm
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        // Bottom Action Button
        val submitModifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (state.submitEnabled) colors.bgBgInvert else colors.bgBgInvertDisabled)
            .then(
                if (exposeE2ESemantics) {
                    // The test tag goes only on debug builds; the role and disabled flag set below
                    // are kept in every build.
                    Modifier.testTag("solo.e2e.feedback.submitButton")
                } else {
                    Modifier
                }
            )
            .then(
                if (state.submitEnabled) {
                    // A disabled button gets no click modifier at all, so taps on it do nothing
                    // rather than being filtered later.
                    Modifier.noRippleClickable(
                        clickHandler = clickHandler,
                        onClick = remember(onSubmit, onAction) {
                            {
                                if (onSubmit != null) {
                                    onSubmit.invoke()
                                } else {
                                    onAction(FeedbackAction.Submit)
                                }
                            }
                        }
                    )
                } else {
                    Modifier
                }
            )
            .semantics(mergeDescendants = false) {
                if (exposeE2ESemantics) {
                    // In debug builds the description switches to a submitting label while a
                    // submission runs, letting tests tell the two states apart.
                    contentDescription = if (state.submitting) {
                        "cmp_feedback_submitting"
                    } else {
                        "cmp_feedback_submit"
                    }
                }
                role = Role.Button
                // Marks the node disabled for accessibility whenever submitting is not allowed,
                // matching the missing click modifier and the dimmed colors.
                if (!state.submitEnabled) disabled()
            }

        Box(modifier = submitModifier, contentAlignment = Alignment.Center) {
            // Text color follows submitEnabled the same way the background does, so enabled and
            // disabled looks always change together.
            Text(
                text = kmpStringResource(Res.string.trae_feedback_submit),
                color = if (state.submitEnabled) colors.textTextOnaccent else colors.textTextDisabled,
                style = typography.bodyBaseMd
            )
        }
    }
}

/**
 * Draws the description placeholder with the icon as inline text content, so the icon sits on the
 * first line and the hint text wraps after it like ordinary text.
 */
@Composable
internal fun FeedbackDescriptionHint(
    text: String
) {
    val colors = TraeTheme.colors
    val density = LocalDensity.current
    val iconSize = FeedbackDescriptionIconSize
    val annotatedText = buildAnnotatedString {
        // The inline content id links this run to the map entry below; the replacement character
        // is the alternate text shown if no inline content matches.
        appendInlineContent(FeedbackDescriptionIconInlineContentId, "\uFFFC")
        append(text)
    }

    BasicText(
        text = annotatedText,
        modifier = Modifier,
        style = TraeTheme.typography.bodySm.copy(color = colors.textTextDisabled),
        inlineContent = mapOf(
            FeedbackDescriptionIconInlineContentId to InlineTextContent(
                Placeholder(
                    width = with(density) { (FeedbackDescriptionIconGap + iconSize).toSp() },
                    height = with(density) { iconSize.toSp() },
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                )
            ) {
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.CenterStart
                ) {
                    Image(
                        painter = painterResource(Res.drawable.cmp_ic_setting_feedback),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        colorFilter = ColorFilter.tint(colors.iconIconDisabled)
                    )
                }
            }
        )
    )
}

/**
 * Contact placeholder as a plain Row: a 20 dp tinted icon, a 4 dp gap and single-line
 * disabled-color text, so a long hint is cut off rather than wrapped.
 */
@Composable
internal fun FeedbackContactHint(
    text: String
) {
    val colors = TraeTheme.colors
    val iconGap = 4.dp
    val iconSize = 20.dp

    Row(
        horizontalArrangement = Arrangement.spacedBy(iconGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(Res.drawable.cmp_ic_setting_feedback),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            colorFilter = ColorFilter.tint(colors.iconIconDisabled)
        )
        Text(
            text = text,
            color = colors.textTextDisabled,
            style = TraeTheme.typography.bodySm,
            maxLines = 1
        )
    }
}

/**
 * Exhaustive when with no else branch, so adding a FeedbackType entry fails to compile until it
 * gets a title string here.
 */
private fun FeedbackType.titleResource(): StringResource = when (this) {
    FeedbackType.Suggestion -> Res.string.trae_feedback_type_suggestion
    FeedbackType.Account -> Res.string.trae_feedback_type_account
    FeedbackType.Bug -> Res.string.trae_feedback_type_bug
    FeedbackType.Crash -> Res.string.trae_feedback_type_crash
    FeedbackType.Other -> Res.string.trae_feedback_type_other
}

@Composable
private fun FeedbackAttachments(
    state: FeedbackUiState,
    exposeE2ESemantics: Boolean,
    onAction: (FeedbackAction) -> Unit,
    onAddAttachment: () -> Unit,
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(modifier = modifier) {
        // Width of all attachments laid side by side: n * 72 + (n - 1) * 12 dp; e.g. 3 items give
        // 216 + 24 = 240 dp, and coerceAtLeast keeps the gap term at 0 for an empty list.
        val attachmentContentWidth =
            FeedbackAttachmentSize * state.attachments.size +
                FeedbackAttachmentGap * (state.attachments.size - 1).coerceAtLeast(0)
        // When the add button is shown, the strip is capped so the 72 dp button and its 12 dp gap
        // still fit; e.g. maxWidth 300 dp leaves 216 dp, so 240 dp of items scroll inside a 216 dp
        // window.
        val attachmentWindowWidth = if (state.canAddAttachment) {
            minOf(
                attachmentContentWidth,
                (maxWidth - FeedbackAttachmentSize - FeedbackAttachmentGap).coerceAtLeast(0.dp)
            )
        } else {
            // With no add button the window takes the whole available width, and items beyond it
            // scroll horizontally.
            maxWidth
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The scrolling strip exists only when there are attachments, so an empty list shows
            // just the add button at the start.
            if (state.attachments.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .width(attachmentWindowWidth)
                        .horizontalScroll(rememberScrollState())
                        .clipToBounds(),
                    horizontalArrangement = Arrangement.spacedBy(FeedbackAttachmentGap),
                    verticalAlignment = Alignment.Top
                ) {
                    state.attachments.forEachIndexed { index, attachment ->
                        FeedbackAttachmentItem(
                            attachment = attachment,
                            index = index,
                            exposeE2ESemantics = exposeE2ESemantics,
                            onAction = onAction
                        )
                    }
                }
            }
            if (state.canAddAttachment) {
                // The gap spacer goes in only when a strip precedes the button, so the button is
                // never indented when the list is empty.
                if (state.attachments.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(FeedbackAttachmentGap))
                }
                AddFeedbackAttachmentButton(
                    exposeE2ESemantics = exposeE2ESemantics,
                    onAddAttachment = onAddAttachment
                )
            }
        }
    }
}

/**
 * A 72 dp wide tile, at least 72 dp tall, with a camera icon over a one-line label; every tap goes
 * straight to onAddAttachment through its own remembered click handler.
 */
@Composable
private fun AddFeedbackAttachmentButton(
    exposeE2ESemantics: Boolean,
    onAddAttachment: () -> Unit
) {
    val colors = TraeTheme.colors
    val clickHandler = remember { KmpClickHandler() }
    Box(
        modifier = Modifier
            .width(FeedbackAttachmentSize)
            .heightIn(min = FeedbackAttachmentSize)
            .clip(RoundedCornerShape(12.dp))
            .background(colors.bgBgBaseDefault)
            .border(1.dp, colors.borderBorderNeutralL1, RoundedCornerShape(12.dp))
            .then(
                if (exposeE2ESemantics) {
                    Modifier.testTag("solo.e2e.feedback.addAttachmentButton")
                } else {
                    Modifier
                }
            )
            .noRippleClickable(
                clickHandler = clickHandler,
                onClick = onAddAttachment
            )
            .semantics(mergeDescendants = false) {
                if (exposeE2ESemantics) {
                    contentDescription = "cmp_feedback_add_attachment"
                }
                role = Role.Button
            },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier.size(32.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(Res.drawable.cmp_ic_feedback_camera_with_plus),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            }
            Text(
                text = kmpStringResource(Res.string.trae_feedback_add_attachment),
                color = colors.textTextTertiary,
                style = TraeTheme.typography.captionBase,
                maxLines = 1
            )
        }
    }
}

/**
 * Shared by the width calculation in FeedbackAttachments and the button and strip layout, so
 * changing one value keeps the window math consistent with what is drawn.
 */
private val FeedbackAttachmentSize = 72.dp
private val FeedbackAttachmentGap = 12.dp

/**
 * Maps one FeedbackAttachment onto the shared preview component and turns its retry and remove
 * taps into actions carrying the attachment's id.
 */
@Composable
private fun FeedbackAttachmentItem(
    attachment: FeedbackAttachment,
    index: Int,
    exposeE2ESemantics: Boolean,
    onAction: (FeedbackAction) -> Unit
) {
    val previewState = TraeAttachmentPreviewState(
        id = attachment.id,
        fileName = attachment.displayName,
        mimeType = attachment.mimeType,
        status = when (attachment.status) {
            FeedbackUploadStatus.Uploading -> TraeAttachmentStatus.Uploading
            // Uploaded maps to Ready; each of the three upload states has a preview status, and
            // the when has no else branch.
            FeedbackUploadStatus.Uploaded -> TraeAttachmentStatus.Ready
            FeedbackUploadStatus.Failed -> TraeAttachmentStatus.Failed
        },
        previewReference = attachment.localPreviewUri,
        imageHint = attachment.kind == FeedbackAttachmentKind.Image
    )
    // Both handlers are keyed on the attachment id, so when a different attachment lands at this
    // position it gets fresh handlers instead of reusing another item's.
    val clickHandler = remember(attachment.id) { KmpClickHandler() }
    val removeClickHandler = remember(attachment.id) { KmpClickHandler() }
    // Keying on status makes the preview composed anew on each status change, dropping any state
    // it remembered for the previous status.
    key(attachment.status) {
        TraeAttachmentPreview(
            state = previewState,
            onRetry = { clickHandler.tryHandle { onAction(FeedbackAction.RetryAttachment(attachment.id)) } },
            modifier = Modifier.e2eSemantics(
                expose = exposeE2ESemantics,
                testTag = "solo.e2e.feedback.attachment.${attachment.id}",
                contentDescription = "cmp_feedback_attachment_${index}_${if (attachment.kind == FeedbackAttachmentKind.Video) "video" else "image"}_${attachment.status.name.lowercase()}"
            ),
            onRemove = { removeClickHandler.tryHandle { onAction(FeedbackAction.RemoveAttachment(attachment.id)) } },
            resource = if (attachment.kind == FeedbackAttachmentKind.Video) {
                Res.drawable.cmp_ic_feedback_video
            } else {
                null
            },
            imageModifier = Modifier.e2eSemantics(
                expose = exposeE2ESemantics && attachment.kind == FeedbackAttachmentKind.Video,
                testTag = "solo.e2e.feedback.videoIcon.${attachment.id}",
                contentDescription = "cmp_feedback_attachment_video_icon_$index"
            ),
            failedModifier = Modifier.then(
                if (exposeE2ESemantics) {
                    Modifier.testTag("solo.e2e.feedback.retry.${attachment.id}")
                } else {
                    Modifier
                }
            ),
            removeModifier = Modifier.then(
                if (exposeE2ESemantics) {
                    Modifier.testTag("solo.e2e.feedback.remove.${attachment.id}")
                } else {
                    Modifier
                }
            ),
            retryDescription = if (exposeE2ESemantics) {
                "cmp_feedback_attachment_retry_$index"
            } else {
                null
            },
            removeDescription = if (exposeE2ESemantics) {
                "cmp_feedback_attachment_delete_$index"
            } else {
                null
            },
            contentModifier = Modifier.then(
                if (exposeE2ESemantics) {
                    Modifier.testTag("solo.e2e.feedback.imagePreview.${attachment.id}")
                } else {
                    Modifier
                }
            ),
            imageDescription = if (exposeE2ESemantics) {
                "cmp_feedback_attachment_image_loaded_$index"
            } else {
                null
            }
        )
    }
}

/**
 * One rounded chip whose colors flip when selected; every tap dispatches SelectType for its type,
 * even when that type is already selected.
 */
@Composable
private fun FeedbackTypeChip(
    type: FeedbackType,
    selected: Boolean,
    onAction: (FeedbackAction) -> Unit,
    modifier: Modifier
) {
    val colors = TraeTheme.colors
    // Lowercased enum name used in debug tags, e.g. Bug becomes "bug", giving the tag
    // solo.e2e.feedback.type.bug.
    val debugTypeName = type.name.lowercase()
    // Read here again instead of being passed in from FeedbackContent, with the same result since
    // both read the same host flag.
    val exposeE2ESemantics = KmpHostEnvironment.isDebug()
    // Remembered per type, so each chip keeps its own handler across recompositions.
    val clickHandler = remember(type) { KmpClickHandler() }

    // Keying on selected means the chip's box is composed anew whenever its selection changes.
    key(selected) {
        Box(
            modifier = modifier
                .heightIn(min = 36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(if (selected) colors.bgBgInvert else colors.bgBgOverlayL1)
                .noRippleClickable(
                    clickHandler = clickHandler,
                    onClick = { onAction(FeedbackAction.SelectType(type)) }
                )
                .semantics(mergeDescendants = true) {
                    if (exposeE2ESemantics) {
                        testTag = "solo.e2e.feedback.type.$debugTypeName"
                        contentDescription = "cmp_feedback_type_${debugTypeName}_${if (selected) "selected" else "unselected"}"
                    }
                    this.selected = selected
                    role = Role.Button
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = kmpStringResource(type.titleResource()),
                color = if (selected) colors.textTextOnaccent else colors.textTextSecondary,
                style = TraeTheme.typography.bodySm
            )
        }
    }
}

/**
 * Shared card shell: full width, 16 dp rounded corners, the default base background and 12 dp
 * padding, with content laid out in a ColumnScope so callers can use Column-only modifiers.
 */
@Composable
private fun FeedbackCard(
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(TraeTheme.colors.bgBgBaseDefault)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

/**
 * Section label in the default text color and base body style, used for each card's title.
 */
@Composable
private fun TextLabel(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        color = TraeTheme.colors.textTextDefault,
        style = TraeTheme.typography.bodyBase
    )
}

/**
 * Adds a test tag and a non-merging content description only when expose is true; otherwise it
 * appends an empty Modifier, so the receiver chain acts as before.
 */
private fun Modifier.e2eSemantics(
    expose: Boolean,
    testTag: String,
    contentDescription: String
): Modifier = then(
    if (expose) {
        Modifier
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                this.contentDescription = contentDescription
            }
    } else {
        Modifier
    }
)

/**
 * Sizes of the inline hint icon and its trailing gap; their sum sets the placeholder width in
 * FeedbackDescriptionHint.
 */
private val FeedbackDescriptionIconSize = 16.dp
private val FeedbackDescriptionIconGap = 4.dp
/**
 * Must match between appendInlineContent and the inlineContent map key; if they differ, the icon
 * is not drawn and the alternate text is used instead.
 */
private const val FeedbackDescriptionIconInlineContentId = "feedback-description-icon"
