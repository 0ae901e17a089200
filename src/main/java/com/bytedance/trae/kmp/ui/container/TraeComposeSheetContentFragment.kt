/*
 * Fixes the container to Sheet for every fragment derived from this base.
 */
package com.bytedance.trae.kmp.ui.container

import com.bytedance.trae.kmp.ui.chrome.TraeContainer

abstract class TraeComposeSheetContentFragment : TraeComposeContentFragment() {
    final override val container: TraeContainer = TraeContainer.Sheet
}
