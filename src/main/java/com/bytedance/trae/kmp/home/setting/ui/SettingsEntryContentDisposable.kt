package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.runtime.DisposableEffectResult

import com.bytedance.trae.kmp.host.KmpHostDialogs

/**
 * Dismisses the host dialogs when the settings entry content leaves composition.
 */
class SettingsEntryContentDisposable : DisposableEffectResult {
  /**
   * Runs when the owning effect leaves composition or its keys change.
   */
  override fun dispose() {
    KmpHostDialogs.dismiss()
  }
}
