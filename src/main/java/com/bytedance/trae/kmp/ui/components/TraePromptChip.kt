/*
 * Draws prompt chips (an icon plus a one-line label) and places them inline within running text.
 * TraePromptChip picks its icon, label color and sizes from the chip kind, the size option and
 * whether an icon URL is present. Taps go through a KmpClickHandler remembered per chip id.
 * TraeStructuredPromptText walks the text and replaces each marker character that sits at a chip's
 * offset with an inline-content slot. It sizes each slot by measuring the chip's label, then draws
 * a Compact TraePromptChip inside it. LarkContactAvatar loads a contact image from a URL and falls
 * back to a bundled drawable.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImagePlaceholder
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.kmp.image.options.UrlSource
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_automation_tag_doc
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_automation_tag_skill
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_lark_contact_group_fallback
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_lark_contact_person_fallback
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * A character becomes a chip only when it is this object-replacement character and some chip's
 * offset equals its index. Any other occurrence is kept as plain text.
 */
private const val INLINE_PROMPT_CHIP_CHARACTER = '\uFFFC'

@Composable
fun TraePromptChip(
  state: TraePromptChipState,
  modifier: Modifier = Modifier,
  onClick: (() -> Unit)? = null,
  size: TraePromptChipSize = TraePromptChipSize.Compact,
  textStyle: TextStyle,
) {
  // Keyed on state.id, so a different chip identity gets a fresh handler. The same handler
  // instance also keys the remembered click lambda below.
  val clickHandler = remember(state.id) { KmpClickHandler() }
  // Only a Plugin with a non-blank icon URL uses the warning color. A Plugin without a URL, and
  // every other kind, uses the primary color.
  val labelColor = if (state.kind == TraePromptChipKind.Plugin && !state.iconUrl.isNullOrBlank()) {
    TraeTheme.colors.statusWarningDefault
  } else {
    TraeTheme.colors.statusPrimaryDefault
  }
  // For Plugin and contact kinds this drawable is also the placeholder or fallback when a URL
  // image is loaded instead.
  val iconResource: DrawableResource = when (state.kind) {
    TraePromptChipKind.Skill,
    TraePromptChipKind.Plugin,
    -> Res.drawable.trae_cmp_automation_tag_skill

    TraePromptChipKind.Document -> Res.drawable.trae_cmp_automation_tag_doc
    TraePromptChipKind.LarkContactPerson -> Res.drawable.trae_cmp_lark_contact_person_fallback
    TraePromptChipKind.LarkContactGroup -> Res.drawable.trae_cmp_lark_contact_group_fallback
  }
  // Editor vs Compact sizes are a 20 vs 16 dp icon box, an 18 vs 14.4 dp URL icon (90% of the box)
  // and 4 vs 2 dp spacing.
  val iconBoxSize = when (size) {
    TraePromptChipSize.Editor -> 20.dp
    TraePromptChipSize.Compact -> 16.dp
  }
  val iconSize = when (size) {
    TraePromptChipSize.Editor -> 18.dp
    TraePromptChipSize.Compact -> 14.4.dp
  }
  val chipSpacing = when (size) {
    TraePromptChipSize.Editor -> 4.dp
    TraePromptChipSize.Compact -> 2.dp
  }
  // Inside TraeStructuredPromptText the whole chip is moved up 1dp on iOS. There the icon's net
  // shift is zero, while the label sits 1dp higher.
  val iconVisualOffset = if (KmpHostEnvironment.isIOS()) 1.dp else 0.dp
  // With no onClick, no clickable modifier is added, so the chip takes no taps. The inline chips
  // in TraeStructuredPromptText are built this way.
  val clickModifier = if (onClick == null) {
    Modifier
  } else {
    val interactionSource = remember { MutableInteractionSource() }
    // The trailing Unit gives the lambda type () -> Unit whatever tryHandle returns. Remembering
    // it on onClick and the handler keeps the same lambda across recompositions.
    val handlerClick = remember(onClick, clickHandler) {
      {
        clickHandler.tryHandle(onClick)
        Unit
      }
    }
    // indication = null removes any press ripple or highlight.
    Modifier.clickable(
      interactionSource = interactionSource,
      indication = null,
      onClick = handlerClick,
    )
  }
  // clickModifier is applied before padding, so the 4dp on each side is part of the tap area.
  // Those 8dp also count toward the 26dp used in the inline width.
  Row(
    modifier = modifier
      .then(clickModifier)
      .padding(horizontal = 4.dp),
    horizontalArrangement = Arrangement.spacedBy(chipSpacing),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      modifier = Modifier.size(iconBoxSize),
      contentAlignment = Alignment.Center,
    ) {
      if (state.kind.isLarkContact()) {
        LarkContactAvatar(
          url = state.iconUrl,
          fallback = iconResource,
          modifier = Modifier
            .fillMaxSize()
            .offset(y = iconVisualOffset),
        )
      } else if (state.kind == TraePromptChipKind.Plugin && !state.iconUrl.isNullOrBlank()) {
        OnlineSvgImageView(
          url = state.iconUrl,
          placeholder = iconResource,
          modifier = Modifier
            .size(iconSize)
            .offset(y = iconVisualOffset),
        )
      } else {
        Image(
          painter = painterResource(iconResource),
          contentDescription = null,
          modifier = Modifier
            .fillMaxSize()
            .offset(y = iconVisualOffset),
        )
      }
    }
    // Unbounded height lets the single-line label draw at its full height even when the parent
    // slot is shorter.
    Text(
      text = state.label,
      style = textStyle,
      color = labelColor,
      softWrap = false,
      maxLines = 1,
      modifier = Modifier.wrapContentHeight(unbounded = true),
    )
  }
}

@Composable
fun TraeStructuredPromptText(
  text: String,
  chips: List<TraeStructuredPromptChip>,
  style: TextStyle,
  modifier: Modifier = Modifier,
  maxLines: Int = Int.MAX_VALUE,
  overflow: TextOverflow = TextOverflow.Clip,
) {
  val textMeasurer = rememberTextMeasurer()
  val density = LocalDensity.current
  // Letter spacing is forced to -0.08sp. This same style is used both to measure labels and to
  // draw them, so the placeholder widths match the drawn chips.
  val textStyle = style.copy(letterSpacing = (-0.08).sp)
  // Maps a text offset to the chip and its list index. If two chips share an offset, associateBy
  // keeps the later one, and the earlier one never appears in the text.
  val orderedChips = remember(chips) {
    chips.withIndex().associateBy { it.value.offset }
  }
  val annotated = remember(orderedChips, text) {
    buildAnnotatedString {
      text.forEachIndexed { index, char ->
        val chipEntry = orderedChips[index]
        if (char == INLINE_PROMPT_CHIP_CHARACTER && chipEntry != null) {
          appendInlineContent(
            inlineContentId(chipEntry.index, chipEntry.value),
            chipEntry.value.state.label,
          )
        } else {
          append(char)
        }
      }
    }
  }
  // Rebuilt on every composition. Each key must equal the id written into the annotated string,
  // which holds because both use the chip's index in the chips list.
  val inlineContent = buildMap {
    chips.forEachIndexed { index, chip ->
      val measurementStyle = textStyle
      // Placeholder takes sp, so the pixel width is converted with toSp. For example, at density 2
      // and font scale 1, a 40px label gives 40 + 52 = 92px, which is 46sp.
      val chipWidth = with(density) {
        val labelWidth = textMeasurer.measure(
          text = chip.state.label,
          style = measurementStyle,
        ).size.width
        // 26dp covers the compact icon box, the spacing and the chip's horizontal padding.
        (labelWidth + 26.dp.roundToPx()).toSp()
      }
      // The height is at least 17dp. For example, at density 2, a 30px label measures below 34px,
      // so the slot is 34px, which is 17sp.
      val chipHeight = with(density) {
        val selfHeight = 17.dp.roundToPx()
        val textHeight = textMeasurer.measure(
          text = chip.state.label,
          style = measurementStyle,
        ).size.height
        maxOf(selfHeight, textHeight).toSp()
      }
      val contentBoxVisualOffset = if (KmpHostEnvironment.isIOS()) (-1).dp else 0.dp
      put(
        inlineContentId(index, chip),
        InlineTextContent(
          placeholder = Placeholder(
            width = chipWidth,
            height = chipHeight,
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
          ),
        ) {
          Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
          ) {
            // No onClick is passed, so inline chips are not clickable.
            TraePromptChip(
              state = chip.state,
              size = TraePromptChipSize.Compact,
              textStyle = textStyle,
              modifier = Modifier
                .fillMaxSize()
                .offset(y = contentBoxVisualOffset),
            )
          }
        },
      )
    }
  }
  BasicText(
    text = annotated,
    style = textStyle,
    modifier = modifier,
    overflow = overflow,
    maxLines = maxLines,
    inlineContent = inlineContent,
  )
}

/**
 * Including the index keeps ids distinct when two chips share the same state.id.
 */
private fun inlineContentId(
  index: Int,
  chip: TraeStructuredPromptChip,
): String = "trae-prompt-chip-$index-${chip.state.id}"

private fun TraePromptChipKind.isLarkContact(): Boolean {
  return this == TraePromptChipKind.LarkContactPerson ||
    this == TraePromptChipKind.LarkContactGroup
}

@Composable
private fun LarkContactAvatar(
  url: String?,
  fallback: DrawableResource,
  modifier: Modifier,
) {
  // A null or blank URL skips the image loader and draws the fallback drawable directly.
  if (url.isNullOrBlank()) {
    Image(
      painter = painterResource(fallback),
      contentDescription = null,
      modifier = modifier,
    )
    return
  }
  // Remembered per fallback. The same center-cropped placeholder is shown while the image loads
  // and again if the load fails.
  val imageOptions = remember(fallback) {
    val fallbackPlaceholder = ImagePlaceholder.ofResource(
      resId = fallback,
      scaleType = ImageScaleType.CENTER_CROP,
    )
    ImageOptions.newInstance()
      .scaleType(ImageScaleType.CENTER_CROP)
      .borderAsCircle()
      .loadingPlaceHolder(fallbackPlaceholder)
      .errorPlaceHolder(fallbackPlaceholder)
  }
  KImage(
    source = UrlSource(url),
    contentDescription = null,
    options = imageOptions,
    modifier = modifier,
  )
}
