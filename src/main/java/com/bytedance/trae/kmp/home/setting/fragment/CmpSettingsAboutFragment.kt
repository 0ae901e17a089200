/*
 * Shows the About settings as a child-level sheet page. On each composition it builds state from a
 * factory, renders it, and routes item clicks by destination type. Web URLs go to the agreement
 * opener, and external-browser items start a web view activity with the clicked item's title.
 */
package com.bytedance.trae.kmp.home.setting.fragment

import android.content.Context
import androidx.compose.runtime.Composable
import com.bytedance.trae.conversation.ShareWebViewActivity
import com.bytedance.trae.home.R
import com.bytedance.trae.kmp.home.setting.ui.SettingsAboutContent
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsAboutDestination
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsAboutItem
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsAboutStateFactory
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment
import com.bytedance.trae.utils.AgreementUrlOpener

class CmpSettingsAboutFragment : TraeComposeSheetContentFragment() {

  override val titleResId: Int = R.string.trae_setting_about
  override val navigationLevel: TraeNavigationLevel = TraeNavigationLevel.Child

  @Composable
  override fun RenderContent() {
    // The state is not wrapped in remember, so it is rebuilt on every recomposition.
    val state = SettingsAboutStateFactory.build()
    SettingsAboutContent(
      state = state,
      onItemClick = ::handleItemClick,
    )
  }

  private fun handleItemClick(item: SettingsAboutItem, title: String) {
    when (val destination = item.destination) {
      is SettingsAboutDestination.WebUrl -> {
        // A fragment's context is null while it is detached, so a click at that time does nothing.
        val context = context ?: return
        // Any exception thrown while opening the URL is swallowed, so a failed open leaves the
        // page unchanged.
        runCatching {
          AgreementUrlOpener.open(context, destination.url)
        }
      }
      is SettingsAboutDestination.ExternalBrowser -> {
        val context = context ?: return
        ShareWebViewActivity.startWithBrowser(context, destination.url, title)
      }
    }
  }

  companion object {
    fun newInstance(): CmpSettingsAboutFragment = CmpSettingsAboutFragment()
  }
}
