/*
 * Value a share panel is opened with; the constructor stores the activity, content and cancel text
 * as given, nulls included, and the getters return them unchanged.
 */
package com.bytedance.ug.sdk.share.api.panel;

import android.app.Activity;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

/**
 * What a share panel is opened with: the activity it shows over, the content to share and its
 * cancel text.
 */
public class PanelContent {
    /**
     * All three fields are final, so changing any value means building a new PanelContent.
     */
    private final Activity mActivity;
    private final ShareContent mShareContent;
    private final String mCancelText;

    public PanelContent(Activity activity, ShareContent shareContent, String cancelText) {
        mActivity = activity;
        mShareContent = shareContent;
        mCancelText = cancelText;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ShareContent getShareContent() {
        return mShareContent;
    }

    public String getCancelText() {
        return mCancelText;
    }
}
