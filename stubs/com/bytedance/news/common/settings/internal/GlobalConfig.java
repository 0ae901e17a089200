// Stand-in for the maker's settings SDK: holds the application context the settings storages open with.
package com.bytedance.news.common.settings.internal;

import android.content.Context;

public class GlobalConfig {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        Context app = value.getApplicationContext();
        context = app != null ? app : value;
    }
}
