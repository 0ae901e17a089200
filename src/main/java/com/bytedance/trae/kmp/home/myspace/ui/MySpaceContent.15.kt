package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_artifact_grid
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_artifact_list
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_html
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_image
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark_doc
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pinned
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_video
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu_link_unavailable
import com.bytedance.trae.home.generated.resources.cmp_my_space_feishu_no_permission
import com.bytedance.trae.home.generated.resources.cmp_my_space_untitled_document
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceFeishuStatus
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.format.char
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource

private val MySpaceArtifactGridIconSize = 56.dp

@OptIn(FormatStringsInDatetimeFormats::class)
private val EAST_ASIAN_ARTIFACT_TIME_FORMAT =
    LocalDateTime.Format {
        byUnicodePattern("yyyy/MM/dd HH:mm:ss")
    }

private val ENGLISH_ARTIFACT_TIME_FORMAT =
    LocalDateTime.Format {
        monthNumber()
        char('/')
        day()
        char('/')
        year()
        char(' ')
        hour()
        char(':')
        minute()
        char(':')
        second()
    }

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
        // A null query is treated as empty.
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

internal fun formatArtifactTime(
    epochMillis: Long,
    languageCode: String,
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    // The local time depends on the zone, so tests should pass an explicit one. Epoch 0 in UTC
    // gives "1970/01/01 00:00:00" for zh/ja and "01/01/1970 00:00:00" otherwise.
    val dateTime = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(timeZone)
    val formatter =
        when {
            // The prefix check is case-sensitive. Any other code, an empty one included, gets
            // month/day/year order.
            languageCode.startsWith("zh") || languageCode.startsWith("ja") -> {
                EAST_ASIAN_ARTIFACT_TIME_FORMAT
            }

            else -> {
                ENGLISH_ARTIFACT_TIME_FORMAT
            }
        }
    return formatter.format(dateTime)
}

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
        // In the list, the 36dp icon is centred in a 40dp box, while the 56dp grid icon is drawn
        // unwrapped.
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            iconContent()
        }
    }
}

private fun iconResource(
    artifact: MySpaceArtifact,
    grid: Boolean,
): DrawableResource =
    when {
        // Order matters here. A Feishu document always shows the lark icon, even if a later media
        // check would also match it.
        artifact.isFeishuDocument() -> Res.drawable.cmp_ic_my_space_lark_doc
        artifact.isImageArtifact() -> Res.drawable.cmp_ic_my_space_image
        artifact.isVideoArtifact() -> Res.drawable.cmp_ic_my_space_video
        artifact.isHtmlArtifact() -> Res.drawable.cmp_ic_my_space_html
        // Only the generic fallback differs between grid and list. The typed icons are the same in
        // both.
        grid -> Res.drawable.cmp_ic_my_space_artifact_grid
        else -> Res.drawable.cmp_ic_my_space_artifact_list
    }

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
    // Contrast follows the disabled text colour's red channel, so a theme change retunes the icon
    // too. Example: red 0.5 gives scale (1 - 0.5) / 0.5635 ≈ 0.887. A red of 1 gives scale 0,
    // which renders solid white.
    val scale = (1f - TraeTheme.colors.textTextDisabled.red) / 0.56348634f
    // The offset sits in the 0–255 range used by the matrix's fifth column, and it keeps mid-grey
    // near mid-grey as the contrast changes. With scale 0.887 the offset is ≈ 28.8. Any scale
    // above 1 makes it negative and darkens the result.
    val offset = 255f * (1f - scale)
    // These are Rec. 709 luma weights. All three RGB rows share them, so every output pixel is
    // grey, and the alpha row passes alpha through unchanged.
    val lumR = 0.213f * scale
    val lumG = 0.715f * scale
    val lumB = 0.072f * scale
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

@Composable
private fun PinnedIcon(
    artifact: MySpaceArtifact,
    painter: Painter? = null,
) {
    val artifactTitle = artifactDisplayTitle(artifact)
    // The test tag uses the display title, so untitled documents are tagged with the localised
    // placeholder.
    Image(
        painter = painter ?: painterResource(Res.drawable.cmp_ic_my_space_pinned),
        contentDescription = null,
        modifier = Modifier
            .size(16.dp)
            .testTag("cmp_my_space_pinned_$artifactTitle"),
        colorFilter = ColorFilter.tint(TraeTheme.colors.iconIconTertiary),
    )
}

@Composable
private fun artifactDisplayTitle(artifact: MySpaceArtifact): String =
    when (artifact.feishuStatus) {
        // An empty Feishu title is replaced by a localised placeholder. Every other status keeps
        // displayName.
        MySpaceFeishuStatus.EmptyTitle -> kmpStringResource(Res.string.cmp_my_space_untitled_document)
        else -> artifact.displayName
    }

@Composable
private fun artifactStatusText(artifact: MySpaceArtifact): String? =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> kmpStringResource(Res.string.cmp_my_space_feishu_no_permission)
        MySpaceFeishuStatus.NotFoundOrInvalid -> kmpStringResource(Res.string.cmp_my_space_feishu_link_unavailable)
        else -> null
    }

/**
 * Maps the same statuses to the same strings as artifactStatusText, so keep the two in step.
 */
private fun artifactFeishuIssueMessage(artifact: MySpaceArtifact): StringResource? =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> Res.string.cmp_my_space_feishu_no_permission
        MySpaceFeishuStatus.NotFoundOrInvalid -> Res.string.cmp_my_space_feishu_link_unavailable
        else -> null
    }
