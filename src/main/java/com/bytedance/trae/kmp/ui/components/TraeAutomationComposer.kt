/*
 * Renders an automation prompt composer with four parts: an optional attachment strip, a
 * multi-line prompt editor with tag chips laid over the text, an add button beside a model button,
 * and a chin with cloud, repository and branch actions. The prompt uses two texts. The source text
 * lives in the state. The display text held by the text field comes from
 * rememberComposerInlineLayout. On iOS the display text adds no-break spaces and synthetic line
 * breaks around each tag character, so the text reserves room for its chip. On other platforms the
 * display text equals the source text, and an output transformation stretches the tag character
 * instead. Edits and cursor moves come back through toComposerSourceText and composerSourceOffset,
 * which strip that padding so callers only ever see source text and source offsets.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Transparent
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_attachment_remove_accessibility
import com.bytedance.trae.kmp.ui.generated.resources.trae_attachment_retry_accessibility
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_automation_chin_chevron_down
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_automation_repository_branch
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_automation_repository_github
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_cloud
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

import kotlin.math.roundToInt

import kotlinx.coroutines.delay

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun TraeAutomationComposer(
    state: TraeAutomationComposerState,
    onTextChange: (String) -> Unit,
    onSelectionChange: (Int) -> Unit = {},
    onAdd: (Int) -> Unit,
    onModel: () -> Unit,
    onRepository: () -> Unit,
    onBranch: () -> Unit,
    onRemove: (String) -> Unit = {},
    onRetry: (String) -> Unit = {},
    onBoundsChanged: (Rect) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // One shape is shared by the outer card and the inner white panel, so both clip to the same 24
    // dp corners.
    val shape = RoundedCornerShape(24.dp)
    // The requester is attached to the whole outer column, so bringIntoView scrolls the entire
    // composer into view, not just the caret.
    val editorScrollCoordinator = remember { BringIntoViewRequester() }
    var isEditorFocused by remember { mutableStateOf(false) }

    // The effect restarts on every focus change and returns at once when focus is lost. On gaining
    // focus it waits one frame before the first request. It then requests again after 300 ms, so
    // layout changes that land after the first request are covered.
    LaunchedEffect(isEditorFocused) {
        if (!isEditorFocused) return@LaunchedEffect
        withFrameNanos {}
        editorScrollCoordinator.bringIntoView()
        delay(300)
        editorScrollCoordinator.bringIntoView()
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(editorScrollCoordinator)
            .clip(shape)
            .background(TraeTheme.colors.bgBgOverlayL2),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(TraeTheme.colors.bgBgWhite)
                .border(1.dp, TraeTheme.colors.specialWhite.copy(alpha = 0.9f), shape)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The strip is composed only when attachments exist, so the 12 dp column spacing
            // leaves no empty gap above the editor.
            if (state.attachments.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each preview reports its own attachment id to onRetry and onRemove. Its
                    // accessibility strings are formatted with the attachment label.
                    state.attachments.forEach { attachment ->
                        TraeAttachmentPreview(
                            state = attachment.previewState,
                            onRetry = { onRetry(attachment.id) },
                            onRemove = { onRemove(attachment.id) },
                            retryDescription = kmpStringResource(Res.string.trae_attachment_retry_accessibility, attachment.label),
                            removeDescription = kmpStringResource(Res.string.trae_attachment_remove_accessibility, attachment.label),
                        )
                    }
                }
            }
            val density = LocalDensity.current
            // The width is 0 until the editor box reports its size. Until then coreTextMaxWidth is
            // 0, and on iOS line-break detection is skipped.
            var editorWidth by remember { mutableStateOf(0) }
            val decoratorToCoreSpacing = with(density) { 12.dp.roundToPx() }
            // The width the core text may use is the editor width minus 12 dp, floored at 0. For
            // example, at density 2 the gap is 24 px, so a 600 px editor leaves 576 px.
            val coreTextMaxWidth = (editorWidth - decoratorToCoreSpacing).coerceAtLeast(0)
            val inlineLayout = rememberComposerInlineLayout(state, coreTextMaxWidth)
            val decoratedDisplayText = inlineLayout.displayText
            // When the callback receives new field text, a tag removal detected by the inline
            // layout takes precedence. Otherwise the padding is stripped and the plain source text
            // is reported.
            val textFieldState = rememberTraeTextFieldState(decoratedDisplayText) { updatedText ->
                val removedTagId = inlineLayout.tagRemovedByTrailingPlaceholderBackspace(updatedText)
                if (removedTagId != null) {
                    onRemove(removedTagId)
                } else {
                    onTextChange(toComposerSourceText(updatedText))
                }
            }
            // Wrapping the callback lets the long-running collector below call the latest lambda
            // without restarting.
            val currentOnSelectionChange by rememberUpdatedState(onSelectionChange)
            // The collector restarts whenever the field state or inline layout object changes. It
            // tracks only the selection end, seeded with the current end so that starting up
            // reports nothing. The text is read in the same snapshot, so the offset conversion
            // uses text that matches the selection. For example, on iOS a cursor at display offset
            // 9 with three no-break spaces before it is reported as source offset 6.
            LaunchedEffect(textFieldState, inlineLayout) {
                var lastSelectionRevision = textFieldState.selection.end
                snapshotFlow { textFieldState.selection to textFieldState.text.toString() }
                    .collect { (selection, decoratedText) ->
                        if (selection.end != lastSelectionRevision) {
                            lastSelectionRevision = selection.end
                            currentOnSelectionChange(composerSourceOffset(decoratedText, selection.end))
                        }
                    }
            }
            // This runs whenever selectionRevision changes, so the same offset can be applied
            // again by bumping the revision. The field text is first resynced to the display text.
            // The source offset is then mapped to a display offset and clamped to the field
            // length.
            LaunchedEffect(state.selectionRevision) {
                state.selectionOffset?.let { offset ->
                    textFieldState.syncTraeTextFieldValue(inlineLayout.displayText)
                    textFieldState.edit {
                        selection = TextRange(inlineLayout.displayOffset(offset).coerceIn(0, length))
                    }
                }
            }

            // This box reports its root bounds to onBoundsChanged and its width to editorWidth,
            // which feeds the measurement of where tags wrap.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates -> onBoundsChanged(coordinates.boundsInRoot()) }
                    .onSizeChanged { size -> editorWidth = size.width },
            ) {
                ComposerTextField(
                    state = state,
                    textFieldState = textFieldState,
                    inlineLayout = inlineLayout,
                    onFocusChanged = { isEditorFocused = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 60.dp)
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                )
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 32.dp),
            ) {
                // The add action passes the current cursor converted back to a source offset,
                // never the raw display offset.
                ComposerCircleAction("cmp_automation_composer_add", { onAdd(composerSourceOffset(textFieldState.text.toString(), textFieldState.selection.end)) }) {
                    Text("+")
                }
                // The model action's test tag keeps only the part before the first '|', so the
                // value suffix does not change the tag.
                ComposerTextAction(state.modelName, "cmp_automation_composer_model|value=${state.modelName}", onModel)
            }
        }
        // The chin sits outside the white inner panel and is drawn on the outer overlay
        // background.
        ComposerChin(state = state, onRepository = onRepository, onBranch = onBranch)
    }
}

@Composable
private fun ComposerTextField(
    state: TraeAutomationComposerState,
    textFieldState: TextFieldState,
    inlineLayout: ComposerInlineLayout,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier,
) {
    val density = LocalDensity.current
    // The same letter spacing is used in rememberComposerInlineLayout, so measured widths agree
    // with the rendered text.
    val textStyle = TraeTheme.typography.bodySm.copy(letterSpacing = (-0.31).sp)
    val tagTextStyle = TraeTheme.typography.bodySmMd.copy(letterSpacing = (-0.31).sp)
    // The font size in pixels divides the slot width to get the horizontal stretch, for example
    // 120 px / 28 px gives scaleX of about 4.29.
    val fontSizePx = with(density) { textStyle.fontSize.toPx() }
    val textMeasurer = rememberTextMeasurer()
    // The chip height is the larger of EDITOR_TAG_MIN_HEIGHT and the measured line height of "Ag"
    // in the tag style.
    val tagHeight = remember(textMeasurer, tagTextStyle, density) {
        maxOf(EDITOR_TAG_MIN_HEIGHT, with(density) { textMeasurer.measure("Ag", tagTextStyle).size.height.toDp() })
    }
    // On iOS the tag text baseline is subtracted from the line baseline, so the chip text sits on
    // the same baseline as the body text.
    val tagTextBaseline = remember(textMeasurer, tagTextStyle) { textMeasurer.measure("Ag", tagTextStyle).firstBaseline }
    val tags = state.tags
    // Outside iOS, each tag character is hidden and stretched to the width of the chip drawn over it.
    val tagTransformation = remember(tags, inlineLayout, fontSizePx, KmpHostEnvironment.isIOS()) {
        if (KmpHostEnvironment.isIOS()) null else OutputTransformation {
            state.tags.forEach { tag ->
                if (tag.offset in 0 until length) {
                    addStyle(
                        SpanStyle(
                            color = Transparent,
                            textGeometricTransform = TextGeometricTransform(scaleX = inlineLayout.slotWidths.getValue(tag.id).toFloat() / fontSizePx),
                        ),
                        tag.offset,
                        tag.offset + 1,
                    )
                }
            }
        }
    }
    // The layout result and field size come from the text field itself. Chips are placed only once
    // a layout exists and the width is positive.
    var coreTextLayout by remember { mutableStateOf<TextLayoutResult?>(null) }
    var editorSize by remember { mutableStateOf(IntSize.Zero) }
    val editorScrollState = rememberScrollState()
    // Reading the scroll value during composition recomposes the chips when the editor scrolls.
    // The offset is subtracted so chips move with the scrolled text.
    val editorScrollOffset = editorScrollState.value
    // The connection consumes all scroll and fling left over after the editor scrolls, so reaching
    // the editor's end does not scroll parent containers.
    val editorNestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset = available
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity = available
        }
    }
    val focusRequester = remember { FocusRequester() }
    // The previous tag id set starts as the current one, so the first effect run only counts as
    // changed if the ids differ.
    var previousTagIds by remember { mutableStateOf(state.tags.map { it.id }.toSet()) }
    val displayText = inlineLayout.displayText
    // The field is rewritten only when the tag set changed or when the field's source text already
    // equals state.text, and even then only if the field text differs from the display text. If
    // tags are unchanged and the field holds text not yet reflected in state.text, the field is
    // left alone. The restored cursor prefers state.selectionOffset, and otherwise maps the
    // current cursor back to a source offset.
    LaunchedEffect(state.tags, displayText) {
        val currentTagIds = state.tags.map { it.id }.toSet()
        val fieldText = textFieldState.text.toString()
        val shouldRestoreNormalizedSelection =
            previousTagIds != currentTagIds || toComposerSourceText(fieldText) == state.text
        if (shouldRestoreNormalizedSelection && textFieldState.text.toString() != inlineLayout.displayText) {
            val restoredOffset = state.selectionOffset ?: composerSourceOffset(textFieldState.text.toString(), textFieldState.selection.end)
            textFieldState.syncTraeTextFieldValue(inlineLayout.displayText)
            textFieldState.edit {
                selection = TextRange(inlineLayout.displayOffset(restoredOffset).coerceIn(0, length))
            }
        }
        previousTagIds = currentTagIds
    }
    // Clipping keeps chips that are offset by scrolling from drawing outside the editor area.
    Box(
        modifier = modifier
            .clipToBounds()
            .nestedScroll(editorNestedScrollConnection),
    ) {
        BasicTextField(
            state = textFieldState,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { onFocusChanged(it.isFocused) }
                .onSizeChanged { editorSize = it }
                .testTag("cmp_automation_form_prompt"),
            enabled = state.enabled,
            textStyle = textStyle.copy(color = if (state.enabled) TraeTheme.colors.textTextDefault else TraeTheme.colors.textTextDisabled),
            cursorBrush = SolidColor(TraeTheme.colors.textTextDefault),
            lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 2, maxHeightInLines = 7),
            onTextLayout = { coreTextLayout = it() },
            outputTransformation = tagTransformation,
            decorator = TextFieldDecorator { innerTextField ->
                Box {
                    // The placeholder depends on state.text, not on the field's own text, so it
                    // follows the state's view of emptiness.
                    if (state.text.isEmpty()) {
                        Text(
                            text = state.placeholder,
                            style = textStyle.copy(color = TraeTheme.colors.textTextTertiary),
                        )
                    }
                    innerTextField()
                }
            },
            scrollState = editorScrollState,
        )
        // Each chip's x comes from the bounding box of its tag character at the transformed
        // offset. On iOS its y aligns baselines; elsewhere the chip is centered on the line. For
        // example, a line spanning 0 to 40 px with a 48 px chip gives a top of 20 - 24 = -4 px.
        coreTextLayout?.takeIf { editorSize.width > 0 }?.let { layout ->
            state.tags.forEach { tag ->
                val insertedOffset = inlineLayout.transformedTagOffsets.getValue(tag.id)
                // Offsets outside the laid-out text are skipped, so getBoundingBox never receives
                // an out-of-range index when the layout lags behind the tags.
                if (insertedOffset in 0 until layout.layoutInput.text.length) {
                    val box = layout.getBoundingBox(insertedOffset)
                    val line = layout.getLineForOffset(insertedOffset)
                    val lineCenter = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
                    val tagTop = if (KmpHostEnvironment.isIOS()) layout.getLineBaseline(line) - tagTextBaseline else lineCenter - with(density) { tagHeight.toPx() } / 2f
                    AutomationComposerTag(
                        tag = tag,
                        style = tagTextStyle,
                        onClick = {
                            focusRequester.requestFocus()
                            textFieldState.edit {
                                // Clicking a chip focuses the editor and places the cursor just
                                // after the tag character, mapped through displayOffset and
                                // clamped to the field length.
                                selection = TextRange(inlineLayout.displayOffset(tag.offset + 1).coerceIn(0, length))
                            }
                        },
                        modifier = Modifier
                            .offset { IntOffset(x = box.left.roundToInt(), y = (tagTop - editorScrollOffset).roundToInt()) }
                            .width(with(density) { inlineLayout.chipWidths.getValue(tag.id).toDp() })
                            .heightIn(min = tagHeight),
                    )
                }
            }
        }
    }
}

@Composable
private fun rememberComposerInlineLayout(
    state: TraeAutomationComposerState,
    coreTextMaxWidth: Int,
): ComposerInlineLayout {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val bodyTextStyle = TraeTheme.typography.bodySm.copy(letterSpacing = (-0.31).sp)
    val tagTextStyle = TraeTheme.typography.bodySmMd.copy(letterSpacing = (-0.31).sp)
    val tagHeight = remember(textMeasurer, tagTextStyle, density) {
        maxOf(EDITOR_TAG_MIN_HEIGHT, with(density) { textMeasurer.measure("Ag", tagTextStyle).size.height.toDp() })
    }
    val ownerWidths = remember(state.tags, density, textMeasurer, tagTextStyle) {
        // A chip width is its label width in the tag style plus 32 dp. For example, an 80 px label
        // at density 2 gives 80 + 64 = 144 px.
        state.tags.associate { tag -> tag.id to textMeasurer.measure(tag.label, tagTextStyle).size.width + with(density) { 32.dp.roundToPx() } }
    }
    // On iOS, tags that wrap onto a new line get a synthetic line break before their placeholder.
    val synchronousLineBreakIds = remember(state.text, state.tags, ownerWidths, textMeasurer, bodyTextStyle, tagHeight, density, KmpHostEnvironment.isIOS(), coreTextMaxWidth) {
        if (!KmpHostEnvironment.isIOS() || coreTextMaxWidth <= 0 || state.tags.isEmpty()) emptySet() else {
            val inlineContent = state.tags.mapNotNull { tag ->
                if (tag.offset !in state.text.indices) return@mapNotNull null
                AnnotatedString.Range(
                    item = Placeholder(
                        width = with(density) { ownerWidths.getValue(tag.id).toSp() },
                        height = with(density) { tagHeight.toSp() },
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                    ),
                    start = tag.offset,
                    end = tag.offset + 1,
                )
            }
            val layout = textMeasurer.measure(
                text = AnnotatedString(state.text),
                style = bodyTextStyle.copy(letterSpacing = (-0.31).sp),
                placeholders = inlineContent,
                constraints = Constraints(maxWidth = coreTextMaxWidth),
            )
            state.tags.mapNotNull { tag ->
                val lineBefore = if (tag.offset <= 0 || tag.offset !in state.text.indices) null else layout.getLineForOffset(tag.offset - 1)
                if (lineBefore != null && layout.getLineForOffset(tag.offset) > lineBefore) tag.id else null
            }.toSet()
        }
    }
    // On iOS each tag gets the fewest no-break spaces that make the tag character plus those
    // spaces at least as wide as its chip. On other platforms it gets 0.
    val nbspCounts = remember(state.tags, ownerWidths, textMeasurer, bodyTextStyle, KmpHostEnvironment.isIOS()) {
        state.tags.associate { tag ->
            tag.id to if (!KmpHostEnvironment.isIOS()) 0 else {
                val targetWidth = ownerWidths.getValue(tag.id)
                placeholderExtraLength(targetWidth) { count ->
                    textMeasurer.measure(INLINE_PART_CHARACTER + NO_BREAK_SPACE_CHARACTER.toString().repeat(count), bodyTextStyle).size.width
                }
            }
        }
    }
    return remember(state.text, state.tags, ownerWidths, nbspCounts, synchronousLineBreakIds, KmpHostEnvironment.isIOS()) {
        // On iOS a tag's display offset is its source offset plus all padding inserted before it.
        // That padding is the spaces and breaks of earlier tags, plus its own break, which
        // precedes its character. For example, with tags at 3 (five spaces, no break) and 10 (with
        // a break), the second moves to 10 + 5 + 1 = 16.
        val transformedTagOffsets = state.tags.associate { tag ->
            val existingMarkers = if (KmpHostEnvironment.isIOS()) {
                (if (tag.id in synchronousLineBreakIds) 1 else 0) +
                    state.tags.filter { it.offset < tag.offset }.sumOf { nbspCounts.getValue(it.id) + if (it.id in synchronousLineBreakIds) 1 else 0 }
            } else 0
            tag.id to tag.offset + existingMarkers
        }
        // If two tags share an offset, associateBy keeps the last one, so only that tag pads the
        // display text.
        val tagsByOffset = state.tags.associateBy { it.offset }
        // On iOS, each tag character is padded with no-break spaces so the text reserves the chip width.
        val displayText = if (!KmpHostEnvironment.isIOS()) state.text else buildString {
            state.text.forEachIndexed { sourceOffset, character ->
                val tag = tagsByOffset[sourceOffset]
                // Padding is added only where the source character is the inline part marker and a
                // tag sits at that offset. Every other character is copied unchanged.
                if (character == INLINE_PART_CHARACTER && tag != null) {
                    if (tag.id in synchronousLineBreakIds) {
                        append(SYNTHETIC_LINE_BREAK_CHARACTER)
                    }
                    append(character)
                    append(NO_BREAK_SPACE_CHARACTER.toString().repeat(nbspCounts.getValue(tag.id)))
                } else {
                    append(character)
                }
            }
        }
        ComposerInlineLayout(
            displayText,
            ownerWidths,
            ownerWidths,
            nbspCounts,
            transformedTagOffsets,
            synchronousLineBreakIds,
            state.tags,
        )
    }
}

/**
 * This is the inverse of the iOS padding: every no-break space and synthetic line break is
 * removed. On other platforms the text is returned as is.
 */
private fun toComposerSourceText(text: String): String =
    if (!KmpHostEnvironment.isIOS()) text else buildString {
        text.forEach { character ->
            if (character != NO_BREAK_SPACE_CHARACTER && character != SYNTHETIC_LINE_BREAK_CHARACTER) {
                append(character)
            }
        }
    }

/**
 * The display offset is clamped to the text first. On iOS the source offset counts only
 * non-padding characters before it. For example, "a", a tag marker, two no-break spaces and "b",
 * with display offset 4, maps to source offset 2.
 */
internal fun composerSourceOffset(text: String, displayOffset: Int): Int {
    val clampedDisplayOffset = displayOffset.coerceIn(0, text.length)
    if (!KmpHostEnvironment.isIOS()) return clampedDisplayOffset

    var sourceOffset = 0
    text.take(clampedDisplayOffset).forEach { character ->
        if (character != NO_BREAK_SPACE_CHARACTER && character != SYNTHETIC_LINE_BREAK_CHARACTER) {
            sourceOffset++
        }
    }
    return sourceOffset
}

/**
 * Linear search for the smallest count whose measured width reaches the target. It returns 0 when
 * the bare tag character is already wide enough. For example, with a base of 14 px, 6 px per space
 * and a 40 px target, it returns 5 (14 + 5 × 6 = 44).
 */
private fun placeholderExtraLength(
    targetWidth: Int,
    measuredWidth: (Int) -> Int,
): Int {
    var characterCount = 0
    while (measuredWidth(characterCount) < targetWidth) {
        characterCount++
    }
    return characterCount
}

@Composable
private fun AutomationComposerTag(
    tag: TraeAutomationComposerTag,
    style: TextStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each composer tag kind maps to the prompt chip kind of the same name, and the chip is drawn
    // at editor size.
    TraePromptChip(
        state = TraePromptChipState(
            id = tag.id,
            label = tag.label,
            kind = when (tag.kind) {
                TraeAutomationComposerTagKind.Skill -> TraePromptChipKind.Skill
                TraeAutomationComposerTagKind.Plugin -> TraePromptChipKind.Plugin
                TraeAutomationComposerTagKind.Document -> TraePromptChipKind.Document
                TraeAutomationComposerTagKind.LarkContactPerson -> TraePromptChipKind.LarkContactPerson
                TraeAutomationComposerTagKind.LarkContactGroup -> TraePromptChipKind.LarkContactGroup
            },
            iconUrl = tag.iconUrl,
        ),
        modifier = modifier,
        onClick = onClick,
        size = TraePromptChipSize.Editor,
        textStyle = style,
    )
}

@Composable
private fun ComposerChin(
    state: TraeAutomationComposerState,
    onRepository: () -> Unit,
    onBranch: () -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)) {
        // Repository and branch actions are each capped at 40% of the width left after the 28 dp
        // of horizontal padding. For example, 388 dp gives 360 × 0.4 = 144 dp.
        val sourceActionMaxWidth = (maxWidth - 28.dp).coerceAtLeast(0.dp) * 0.4f
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The cloud action is not selected, so it is never clickable, and its handler does
            // nothing.
            ComposerChinAction(
                label = state.cloudLabel,
                testTagValue = "cmp_automation_composer_cloud|value=${state.cloudLabel}|enabled=${state.enabled}",
                resource = Res.drawable.trae_cmp_native_automation_cloud,
                iconColor = null,
                enabled = state.enabled,
                selected = false,
                readOnly = false,
                strongText = true,
                showChevron = false,
                modifier = Modifier,
                onClick = {},
            )
            // Repository and branch appear only in Code mode. The branch action counts as selected
            // only when a repository is selected, so it becomes clickable after a repository is
            // chosen.
            if (state.mode == TraeAutomationComposerMode.Code) {
                ComposerChinAction(
                    label = state.repositoryLabel,
                    testTagValue = "cmp_automation_composer_repository|value=${state.repositoryLabel}|enabled=${state.enabled}",
                    resource = Res.drawable.trae_cmp_automation_repository_github,
                    iconColor = null,
                    enabled = state.enabled,
                    selected = true,
                    readOnly = !state.codeSourceEditable,
                    strongText = true,
                    showChevron = true,
                    modifier = Modifier.widthIn(max = sourceActionMaxWidth),
                    onClick = onRepository,
                )
                ComposerChinAction(
                    label = state.branchLabel,
                    testTagValue = "cmp_automation_composer_branch|value=${state.branchLabel}|enabled=${state.enabled}",
                    resource = Res.drawable.trae_cmp_automation_repository_branch,
                    iconColor = if (state.branchSelected) TraeTheme.colors.textTextDefault else TraeTheme.colors.textTextTertiary,
                    enabled = state.enabled,
                    selected = state.repositorySelected,
                    readOnly = !state.codeSourceEditable,
                    strongText = state.branchSelected,
                    showChevron = true,
                    modifier = Modifier.widthIn(max = sourceActionMaxWidth),
                    onClick = onBranch,
                )
            }
        }
    }
}

@Composable
private fun ComposerChinAction(
    label: String,
    testTagValue: String,
    resource: DrawableResource,
    iconColor: Color?,
    enabled: Boolean,
    selected: Boolean,
    readOnly: Boolean = false,
    strongText: Boolean,
    showChevron: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The handler is recreated when testTagValue changes, and that value embeds the label and the
    // enabled flag.
    val clickHandler = remember(testTagValue) { KmpClickHandler() }
    val handleClick: () -> Unit = remember(onClick, clickHandler) {
        { clickHandler.tryHandle(onClick) }
    }
    // An action is greyed out when read-only, or when selected but disabled. It reacts to clicks
    // only when enabled, selected and not read-only. So an enabled, unselected action, like the
    // cloud one, looks normal but does nothing.
    val isDisabled = readOnly || (!enabled && selected)
    val canHandleClick = enabled && selected && !readOnly
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null, enabled = canHandleClick, onClick = handleClick)
            .testTag(testTagValue.substringBefore('|'))
            .semantics {
                if (!enabled || readOnly) disabled()
                // The semantic click action is exposed only for selected actions. It returns
                // whether the click was actually handled.
                if (selected) this.onClick { if (canHandleClick) handleClick(); canHandleClick }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The disabled color wins over strongText. Otherwise strongText chooses the default color
        // over the tertiary one.
        val textColor = when {
            isDisabled -> TraeTheme.colors.textTextDisabled
            strongText -> TraeTheme.colors.textTextDefault
            else -> TraeTheme.colors.textTextTertiary
        }
        Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(resource),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                colorFilter = (if (isDisabled) TraeTheme.colors.iconIconDisabled else iconColor)
                    ?.let { color -> ColorFilter.tint(color) },
            )
        }
        Text(
            text = label,
            modifier = Modifier.weight(1f, fill = false),
            color = textColor,
            style = TraeTheme.typography.bodyXs,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (showChevron) {
            Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
                Image(
                    painter = painterResource(Res.drawable.trae_cmp_automation_chin_chevron_down),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    colorFilter = ColorFilter.tint(
                        if (isDisabled) TraeTheme.colors.iconIconDisabled else textColor,
                    ),
                )
            }
        }
    }
}

@Composable
private fun ComposerCircleAction(
    testTagValue: String,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // As in the other actions, every click goes through KmpClickHandler.tryHandle instead of
    // calling onClick directly.
    val clickHandler = remember(testTagValue) { KmpClickHandler() }
    val handleClick: () -> Unit = remember(clickHandler, onClick) {
        { clickHandler.tryHandle(onClick) }
    }
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(TraeTheme.colors.bgBgOverlayL1)
            .clickable(onClick = handleClick)
            .testTag(testTagValue.substringBefore('|')),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
private fun ComposerTextAction(
    label: String,
    testTagValue: String,
    onClick: () -> Unit,
) {
    val clickHandler = remember(testTagValue) { KmpClickHandler() }
    val handleClick: () -> Unit = remember(clickHandler, onClick) {
        { clickHandler.tryHandle(onClick) }
    }
    Text(
        text = label,
        style = TraeTheme.typography.captionXs,
        color = TraeTheme.colors.textTextDefault,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .heightIn(min = 32.dp)
            .clip(CircleShape)
            .background(TraeTheme.colors.bgBgOverlayL1)
            .clickable(onClick = handleClick)
            .padding(horizontal = 8.dp, vertical = 9.dp)
            .testTag(testTagValue.substringBefore('|')),
    )
}

/**
 * This character marks a tag's position in the source text. Every tag offset points at one of
 * these.
 */
private const val INLINE_PART_CHARACTER = '\uFFFC'
/**
 * This character is padding inserted on iOS after a tag character to reserve the chip width. It is
 * stripped when mapping back to source text.
 */
private const val NO_BREAK_SPACE_CHARACTER = '\u00A0'
/**
 * This character is inserted on iOS before a tag that wraps to a new line. It is stripped like the
 * padding.
 */
private const val SYNTHETIC_LINE_BREAK_CHARACTER = '\u2028'
/**
 * This is the minimum chip height, used when the measured tag line height is smaller.
 */
private val EDITOR_TAG_MIN_HEIGHT = 24.dp
