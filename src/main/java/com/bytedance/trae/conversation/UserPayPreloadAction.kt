/*
 * Fetches the user's pay identity, but only when the host is not oversea and commercial features
 * are not skipped.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.chat.UserPayIdentityService

class UserPayPreloadAction {
  suspend operator fun invoke() {
    if (!AppHost.isOversea() && !LoginUtils.shouldSkipTocCommercialFeatures()) {
      UserPayIdentityService.fetchUserPayIdentity()
    }
  }
}
