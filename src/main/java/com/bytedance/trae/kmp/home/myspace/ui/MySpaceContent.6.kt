package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_auth_link
import com.bytedance.trae.home.generated.resources.cmp_my_space_connect_feishu
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark_auth_body
import com.bytedance.trae.home.generated.resources.cmp_my_space_lark_auth_title
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.painterResource

@Composable
private fun MySpaceLarkAuthorizationPrompt(
    teamName: String,
    onAction: (MySpaceAction) -> Unit
) {
    // Remembered so the same handler instance survives recomposition; every connect click is
    // routed through this one instance instead of calling onAction directly.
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
                    // The icons and link image have no content description; the title and body
                    // text carry the meaning.
                    Icon(
                        imageVector = Icons.Outlined.AccountBox,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = TraeTheme.colors.textTextTertiary
                    )
                }
                // The fixed width gives the link image a set slot between the two icons, whatever
                // the image's own size.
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
                // The team name is the format argument of both the title and the body strings.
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
        // The gap is a spacer because the button is outside the inner column's spacedBy
        // arrangement.
        Spacer(Modifier.height(MySpaceLarkAuthButtonTopGap))
        // The button sits outside the inner column, so only the outer horizontal padding narrows
        // it. Clip comes before background so the fill and the touch area both follow the rounded
        // corners. Height is a minimum so larger text can grow the button. Indication is null, so
        // a press shows no ripple.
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
                        { connectClickHandler.invoke { onAction(MySpaceAction.ConnectFeishu) } }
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
