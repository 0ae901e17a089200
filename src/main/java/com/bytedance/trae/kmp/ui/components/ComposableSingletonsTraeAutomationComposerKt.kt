/*
 * Holds one composable lambda that draws the automation add icon at 18 dp. The icon is tinted with
 * the theme's default icon color and has no content description.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_add
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.painterResource

object `ComposableSingletons$TraeAutomationComposerKt` {
  /**
   * Stored once in the object, so each composition reuses this same lambda instance.
   */
  internal val lambda_1: @Composable () -> Unit =
    {
      Image(
        painter = painterResource(Res.drawable.trae_cmp_native_automation_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        colorFilter = ColorFilter.tint(TraeTheme.colors.iconIconDefault),
      )
    }
}
