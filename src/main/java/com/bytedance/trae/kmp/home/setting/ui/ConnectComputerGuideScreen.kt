package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_device_guide_ide_hero
import com.bytedance.trae.home.generated.resources.cmp_device_guide_work_hero
import com.bytedance.trae.home.generated.resources.cmp_device_management_guide_ide_step2
import com.bytedance.trae.home.generated.resources.cmp_device_management_guide_ide_step3
import com.bytedance.trae.home.generated.resources.cmp_device_management_guide_step1
import com.bytedance.trae.home.generated.resources.cmp_device_management_guide_work_step2
import com.bytedance.trae.home.generated.resources.cmp_device_management_guide_work_step3
import com.bytedance.trae.home.generated.resources.cmp_device_management_ide_title
import com.bytedance.trae.home.generated.resources.cmp_device_management_work_title
import com.bytedance.trae.home.generated.resources.trae_setting_add_device_subtitle
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource

/** How to connect a computer: through the IDE, or through the work client, three steps each. */
@Composable
fun ConnectComputerGuideScreen() {
    val palette = settingsEntryPalette()
    Column(
        modifier = Modifier.fillMaxSize().background(palette.background).verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Text(kmpStringResource(Res.string.trae_setting_add_device_subtitle), color = palette.tertiaryText, style = TraeTheme.typography.bodySm)
        GuideSection(
            palette,
            Res.string.cmp_device_management_ide_title,
            Res.drawable.cmp_device_guide_ide_hero,
            listOf(Res.string.cmp_device_management_guide_step1, Res.string.cmp_device_management_guide_ide_step2, Res.string.cmp_device_management_guide_ide_step3),
        )
        GuideSection(
            palette,
            Res.string.cmp_device_management_work_title,
            Res.drawable.cmp_device_guide_work_hero,
            listOf(Res.string.cmp_device_management_guide_step1, Res.string.cmp_device_management_guide_work_step2, Res.string.cmp_device_management_guide_work_step3),
        )
    }
}

@Composable
private fun GuideSection(palette: SettingsEntryPalette, title: StringResource, hero: DrawableResource, steps: List<StringResource>) {
    Text(kmpStringResource(title), color = palette.primaryText, style = TraeTheme.typography.headingMStrong, modifier = Modifier.padding(top = 20.dp, bottom = 8.dp))
    Image(painter = painterResource(hero), contentDescription = null, modifier = Modifier.fillMaxWidth())
    steps.forEachIndexed { index, step ->
        Text("${index + 1}. ${kmpStringResource(step)}", color = palette.primaryText, style = TraeTheme.typography.bodyBase, modifier = Modifier.padding(top = 8.dp))
    }
}
