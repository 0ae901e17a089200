/*
 * Maps offsets between the composer's source text and its display text, where each tag becomes a
 * wider placeholder. Its maps are read with getValue, so every id in sourceTags needs an entry or
 * a lookup throws.
 */
package com.bytedance.trae.kmp.ui.components

import com.bytedance.trae.kmp.host.KmpHostEnvironment

internal data class ComposerInlineLayout(
  val displayText: String,
  val chipWidths: Map<String, Int>,
  val slotWidths: Map<String, Int>,
  val placeholderExtraLengths: Map<String, Int>,
  val transformedTagOffsets: Map<String, Int>,
  val lineBreakBeforeTags: Set<String>,
  val sourceTags: List<TraeAutomationComposerTag>,
) {
  /**
   * Example: a tag at source offset 2 with extra length 5 maps offset 4 to 9; a tag exactly at the
   * offset is not counted.
   */
  fun displayOffset(sourceOffset: Int): Int {
    val coerced = sourceOffset.coerceAtLeast(0)
    val expanded =
      sourceTags.filter { it.offset < coerced }
        .sumOf {
          placeholderExtraLengths.getValue(it.id) +
            if (KmpHostEnvironment.isIOS && lineBreakBeforeTags.contains(it.id)) 1 else 0
        }
    return coerced + expanded
  }

  // On iOS, snaps an offset that falls inside a tag placeholder to the nearer edge of it.
  fun normalizedDisplayOffset(
    offset: Int,
    previousOffset: Int,
  ): Int {
    if (!KmpHostEnvironment.isIOS) return offset
    sourceTags.forEach {
      val start = transformedTagOffsets.getValue(it.id)
      val end = start + placeholderExtraLengths.getValue(it.id) + 1
      if (offset <= start || offset >= end) return@forEach
      // Example: start 3, end 8, offset 5, previous 4 snaps to 3, since 2 < 3.
      return if (
        previousOffset >= end ||
          previousOffset > start && offset - start < end - offset
      ) {
        start
      } else {
        end
      }
    }
    return offset
  }

  // On iOS, detects a single backspace that deleted the trailing non-breaking space of a tag placeholder.
  fun tagRemovedByTrailingPlaceholderBackspace(editedText: String): String? {
    if (!KmpHostEnvironment.isIOS) return null
    if (editedText.length != displayText.length - 1) return null
    val commonEnd = displayText.commonPrefixWith(editedText).length
    // The removed character must be a non-breaking space at the first differing position.
    if (commonEnd !in displayText.indices || displayText[commonEnd] != '\u00A0') return null
    if (displayText.removeRange(commonEnd, commonEnd + 1) != editedText) return null
    return sourceTags
      .firstOrNull { tag ->
        val placeholderLength = placeholderExtraLengths.getValue(tag.id)
        // Picks the tag whose placeholder ends at that position.
        placeholderLength > 0 &&
          commonEnd == transformedTagOffsets.getValue(tag.id) + placeholderLength
      }
      ?.id
  }
}
