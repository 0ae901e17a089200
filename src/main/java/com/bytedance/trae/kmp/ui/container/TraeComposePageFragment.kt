/*
 * Fixes the container to Page for every fragment derived from this base.
 */
package com.bytedance.trae.kmp.ui.container

import com.bytedance.trae.kmp.ui.chrome.TraeContainer

abstract class TraeComposePageFragment : TraeComposeContentFragment() {
    final override val container: TraeContainer = TraeContainer.Page
}
