/*
 * Keeps two composable image lambdas as properties of one object, so each lambda is built once and
 * callers get the same instance every time. Neither image has a content description.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_auth_lark
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_trae_logo
import org.jetbrains.compose.resources.painterResource

internal object ComposableSingletons {
    /**
     * Draws the logo with its width and height set by two separate constants, so its aspect ratio
     * follows those constants.
     */
    internal val lambda1: @Composable () -> Unit =
        @Composable {
            Image(
                painter = painterResource(Res.drawable.cmp_ic_my_space_trae_logo),
                contentDescription = null,
                modifier =
                    Modifier
                        .width(MySpaceLarkAuthTraeLogoWidth)
                        .height(MySpaceLarkAuthTraeLogoHeight),
            )
        }
    /**
     * Draws the authorization document icon in a square whose side is one size constant.
     */
    internal val lambda2: @Composable () -> Unit =
        @Composable {
            Image(
                painter = painterResource(Res.drawable.cmp_ic_my_space_auth_lark),
                contentDescription = null,
                modifier = Modifier.size(MySpaceLarkAuthDocIconSize),
            )
        }
}
