package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char

private const val COLOR_MATRIX_CHANNEL_MAX = 255f
private const val MY_SPACE_FPS_SCENE = "my_space"
/**
 * Rec. 709 luminance weights, rounded to three places so that they still sum to exactly 1.0; a
 * gray produced from them keeps the brightness of the source color.
 */
private const val LUMA_RED = 0.213f
private const val LUMA_GREEN = 0.715f
private const val LUMA_BLUE = 0.072f
private const val FEISHU_BLUE_LUMINANCE = 0.4365137f
/**
 * Month and day are unpadded, while hour and minute are zero-padded to two digits on a 24-hour
 * clock, so March 5 at 9:07 gives "3", then "5", then "09:07".
 */
private val EAST_ASIAN_ARTIFACT_TIME_FORMAT = LocalDateTime.Format {
    monthNumber(Padding.NONE)
    chars("\u6708")
    dayOfMonth(Padding.NONE)
    chars("\u65e5 ")
    hour()
    char(':')
    minute()
}
private val MySpaceLoadingSize = 20.dp
private val MySpaceInitialLoadingTopPadding = 8.dp
internal val MySpaceEmptyIconSize = 48.dp
internal val MySpaceEmptyIconRadius = 12.dp
internal val MySpaceEmptyIconBorderWidth = 1.dp
internal val MySpaceEmptyIconGraphicSize = 24.dp
internal val MySpaceEmptySpacing = 16.dp
private val MySpaceGridThumbnailHeight = 115.dp
private val MySpaceGridHorizontalPadding = 16.dp
private val MySpaceGridDetailsHeight = 59.dp
private val MySpaceGridColumnSpacing = 12.dp
private val MySpaceGridDividerHeight = 1.dp
private val MySpaceGridDetailsPadding = 8.dp
private val MySpaceGridArtifactTitleGap = 4.dp
private val MySpaceGridTitleMoreGap = 8.dp
private val MySpaceArtifactGridIconSize = 24.dp
private val MySpaceArtifactMoreIconSize = 20.dp
private val MySpaceMoreMenuHorizontalMargin = 16.dp
private val MySpaceVideoPlayButtonSize = 36.dp
private val MySpaceVideoPlayIconSize = 20.dp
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
/**
 * Renders March 5 at 9:07 as "Mar 5, 09:07".
 */
private val ENGLISH_ARTIFACT_TIME_FORMAT = LocalDateTime.Format {
    monthName(MonthNames.ENGLISH_ABBREVIATED)
    char(' ')
    dayOfMonth(Padding.NONE)
    chars(", ")
    hour()
    char(':')
    minute()
}
