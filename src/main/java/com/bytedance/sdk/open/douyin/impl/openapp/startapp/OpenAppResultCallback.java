package com.bytedance.sdk.open.douyin.impl.openapp.startapp;

import android.content.Context;
import android.content.Intent;

/**
 * Callback for the result of an activity started for result.
 */

public interface OpenAppResultCallback {
    /**
     * requestCode is the one given at start. intent may be null.
     */
    void onResult(Context context, int requestCode, int resultCode, Intent intent);
}
