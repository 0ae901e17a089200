/*
 * Service interface that decides whether a request on a link (interceptor or add-header), with a
 * matched list type and path, should be blocked under an optional config.
 */
package com.ss.android.token.blocker;

import androidx.annotation.Nullable;

import com.bytedance.news.common.service.manager.IService;

public interface StandardTokenBlockerComponent extends IService {

    int LINK_INTERCEPTOR = 1;
    int LINK_ADD_HEADER = 2;

    boolean shouldBlock(
            @Nullable StandardTokenBlockerConfig config,
            int link,
            int matchedListType,
            @Nullable String path);
}
