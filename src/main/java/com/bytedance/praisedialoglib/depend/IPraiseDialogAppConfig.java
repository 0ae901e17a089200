/*
 * The host's side of the rating dialog. Getters supply ids, the package and the top activity, and
 * goToFeedback and onEvent hand navigation and event reporting back to the host app to carry out.
 */
package com.bytedance.praisedialoglib.depend;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * What the host app tells the rating dialog: its host, ids and package, where to send feedback and
 * events, and the activity on top.
 */
public interface IPraiseDialogAppConfig {

    String getHost();

    String getAppId();

    String getHuaWeiAppId();

    String getDeviceId();

    String getPackageName();

    boolean handleNoAppMarket();

    void goToFeedback(Context context, String feedbackUrl);

    void onEvent(String eventName, JSONObject params);

    Activity getTopActivity();

    boolean needShowDefaultDialog();
}
