/*
 * Groups the per-instance style options into immutable data classes whose fields all have
 * defaults, so a caller names only what it changes and derives variants with copy. Most options
 * are nullable and default to null; allowNonClosedTags, useSubscribedColor, htmlTagHandlerList and
 * listItemColor default to false, false, an empty list and 0 instead. As data classes, two infos
 * are equal when all their fields are equal. The lambda fields compare by reference, though, so
 * infos built with separately created handlers are never equal.
 */
package com.valreria.business.markdown.api.model

import android.view.View
import com.valreria.business.markdown.api.extplugin.latex.LatexSingleConfig
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.html.TagHandler

/** Style of one markdown instance; a null value keeps the renderer's default. */
data class CustomMarkDownInfo(
    val imgBgColor: Int? = null,
    val imgCornerRadius: Int? = null,
    val minImgWidthHeight: Int? = null,
    val tableConfig: TableConfig? = null,
    val allowParentInterceptTouchWhenOverScroll: Boolean? = null,
    /** Called with the url of an auto-linked web address when it is clicked. */
    val linkHandler: ((View, String) -> Unit)? = null,
    val phoneNumberConfig: PhoneNumberConfig? = null,
    val latexSingleConfig: LatexSingleConfig? = null,
    val darkMode: Boolean? = null,
    val allowNonClosedTags: Boolean = false,
    val htmlTagHandlerList: List<TagHandler> = emptyList(),
    val codeBlockConfig: CodeBlockConfig? = null,
    val linkColor: Int? = null,
    val useSubscribedColor: Boolean = false,
    val textLineMulti: Float? = null,
    val blankLineMulti: Float? = null,
    val thematicBreakConfig: ThematicBreakConfig? = null,
    val blockQuoteConfig: BlockQuoteConfig? = null,
    val listItemColor: Int = 0,
    val listStyle: ListStyle? = null,
    val listConfig: ListConfig? = null,
    val bgListItemConfig: BgListItemConfig? = null,
    val listMarginInfo: ListMarginInfo? = null,
    /** Added to every heading's text size, in dp. */
    val diffDp: Int? = null,
    val headingColor: Int? = null,
    /** Heading level (1..6) to text size in sp. */
    val headingLevelTextSizeMap: Map<Int, Float>? = null,
    val listItemSpaceHeight: Int? = null,
    val customListPlugin: List<MarkwonPlugin>? = null,
)

/**
 * Table colors, sizes and switches, each nullable with null as its default.
 */
data class TableConfig(
    val tableBorderColor: Int? = null,
    val tableOddRowBackgroundColor: Int? = null,
    val tableHeaderRowBackgroundColor: Int? = null,
    val tableBorderWidth: Int? = null,
    val tableWidth: Int? = null,
    val cellMaxWidth: Int? = null,
    val cellVerticalPadding: Int? = null,
    val cellHorizontalPadding: Int? = null,
    val tableTextSize: Int? = null,
    val bottomRoundCornerRadius: Int? = null,
    val topRoundCornerRadius: Int? = null,
    val tableTextColor: Int? = null,
    val enableTableWidthMatchParent: Boolean? = null,
    val copyExcelStyle: Boolean? = null,
    val tableTitleBgColor: Int? = null,
)

/**
 * The only config here with a required field, so a phone-number config cannot exist without its
 * click handler, which takes a view and a string.
 */
data class PhoneNumberConfig(
    val onClick: (View, String) -> Unit,
)

/**
 * Code block colors, border, margin and feature switches; the Boolean switches are nullable, so an
 * unset switch is distinct from false.
 */
data class CodeBlockConfig(
    val backgroundColor: Int? = null,
    val blockBackgroundColor: Int? = null,
    val codeBlockTextColor: Int? = null,
    val codeTextColor: Int? = null,
    val blockMargin: Int? = null,
    val titleBgColor: Int? = null,
    val cornerRadius: Int? = null,
    val enableScroll: Boolean? = null,
    val enableLineNumber: Boolean? = null,
    val lineNumberColor: Int? = null,
    val blockBorderWidth: Int? = null,
    val blockBorderColor: Int? = null,
    val enableBlockBackground: Boolean? = null,
    val disableReplacementSpan: Boolean? = null,
    val enableSyntaxHighlight: Boolean? = null,
)

/**
 * Color and height of a thematic break, both nullable.
 */
data class ThematicBreakConfig(
    val bgColor: Int? = null,
    val height: Int? = null,
)

/**
 * Quote bar color, width, corner radius and margin, plus a nullable switch for the newer quote
 * style.
 */
data class BlockQuoteConfig(
    val blockQuoteColor: Int? = null,
    val blockQuoteWidth: Int? = null,
    val blockMargin: Int? = null,
    val lineCornerRadius: Int? = null,
    val enableNewQuoteStyle: Boolean? = null,
)

/**
 * Wraps one nullable switch.
 */
data class ListStyle(
    val enableListInLooseListMargin: Boolean? = null,
)

/**
 * Separate item colors for ordered and bullet lists, kept apart from the non-null listItemColor on
 * CustomMarkDownInfo.
 */
data class ListConfig(
    val orderedListItemColor: Int? = null,
    val bulletListItemColor: Int? = null,
)

/**
 * Background color, margin, radius and leading for list items, all nullable.
 */
data class BgListItemConfig(
    val bgColor: Int? = null,
    val bgMargin: Int? = null,
    val bgRadius: Int? = null,
    val leading: Int? = null,
)

data class ListMarginInfo(
    val blockMargin: Int? = null,
)
