/*
 * Each share channel implements this for the panel; getChannel builds its IShare action from a
 * context, and ToolUtils.isInstalledApp can check the package that getPackageName gives.
 */
package com.bytedance.ug.sdk.share.impl.share.api;

import android.content.Context;

/**
 * A share channel as the share panel lists it: its share action, icon, name, the app it needs and
 * whether it is left out (that app is missing).
 */
public interface IShareChannelDepend {
    IShare getChannel(Context context);

    int getChannelIcon();

    String getChannelName();

    boolean needFiltered();

    String getPackageName();

    IShareHandler getChannelHandler();
}
