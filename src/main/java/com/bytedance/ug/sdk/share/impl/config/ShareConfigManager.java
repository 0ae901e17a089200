/*
 * One eagerly created instance per process holds the application context from init; until init
 * runs, getAppContext returns null, which ToolUtils.isInstalledApp reads as not installed.
 */
package com.bytedance.ug.sdk.share.impl.config;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.ui.IShareProgressView;

/**
 * The share SDK's configuration: the application context it was set up with.
 */
public class ShareConfigManager {
    private static final ShareConfigManager sInstance = new ShareConfigManager();

    private Context mAppContext;

    public static ShareConfigManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so an activity passed in is not held beyond its
        // life.
        mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /** The host's loading view for shares; the host configures none. */
    public IShareProgressView getShareProgressView(Context context) {
        return null;
    }
}
