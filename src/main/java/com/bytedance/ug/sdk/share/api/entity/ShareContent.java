/*
 * Carries a share's settings for the panel; the loading view is stored and returned as given, with
 * no checks, so null passes through unchanged.
 */
package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.api.ui.IShareProgressView;

/**
 * What is shared, with the loading view its share shows (null: the configured one).
 */
public class ShareContent {
    private IShareProgressView mShareProgressView;

    public IShareProgressView getShareProgressView() {
        return mShareProgressView;
    }

    public void setShareProgressView(IShareProgressView shareProgressView) {
        mShareProgressView = shareProgressView;
    }
}
