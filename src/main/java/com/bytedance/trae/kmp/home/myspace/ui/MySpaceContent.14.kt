package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Splits the title into plain and highlighted segments, matching the query case-insensitively.
internal fun mySpaceTitleSegments(
    title: String,
    query: String
): List<MySpaceTitleSegment> {
    // An empty query must return early: indexOf("") matches at the cursor without advancing it, so
    // the loop below would never end.
    if (query.isEmpty()) return listOf(MySpaceTitleSegment(title, false))

    val lowerTitle = title.lowercase()
    val lowerQuery = query.lowercase()
    val result = mutableListOf<MySpaceTitleSegment>()
    var cursor = 0

    // An empty title with a non-empty query skips this loop and returns an empty list. For "Report
    // report" and "rep" the result is "Rep"(hit), "ort ", "rep"(hit), "ort".
    while (cursor < title.length) {
        val matchStart = lowerTitle.indexOf(lowerQuery, startIndex = cursor)
        if (matchStart < 0) {
            result += MySpaceTitleSegment(title.substring(cursor), false)
            break
        }
        // A match at the cursor adds no plain segment, so no empty segments appear.
        if (matchStart > cursor) {
            result += MySpaceTitleSegment(title.substring(cursor, matchStart), false)
        }
        val matchEnd = matchStart + query.length
        result += MySpaceTitleSegment(title.substring(matchStart, matchEnd), true)
        // Scanning resumes after the match, so highlighted segments never overlap.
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
    // Keying on artifact.id gives a fresh handler whenever this slot shows a different artifact.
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
                // Non-filling weight lets a short title keep its width, so the pin sits right
                // after it; a long title ellipsizes but leaves room for the pin.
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
            // The status text, when present, replaces the modification time, and the colour
            // follows the same choice.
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
