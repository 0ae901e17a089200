/*
 * Shows the connect-computer guide screen as titled sheet content. The base sheet fragment does
 * the hosting, and this subclass supplies only the title resource and the composable body.
 */
package com.bytedance.trae.kmp.home.setting.fragment

import androidx.compose.runtime.Composable
import com.bytedance.trae.home.R
import com.bytedance.trae.kmp.home.setting.ui.ConnectComputerGuideScreen
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment

class CmpConnectComputerGuideFragment : TraeComposeSheetContentFragment() {

  override val titleResId: Int = R.string.trae_setting_add_device_title

  @Composable
  override fun RenderContent() {
    ConnectComputerGuideScreen()
  }

  companion object {
    /**
     * The factory takes no arguments, so the fragment carries no argument bundle.
     */
    fun newInstance(): CmpConnectComputerGuideFragment = CmpConnectComputerGuideFragment()
  }
}
