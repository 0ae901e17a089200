package com.bytedance.trae.conversation.share;

import android.app.Activity;
import android.app.Dialog;

/**
 * The base of the share dialogs: a themed dialog over an Activity that keeps the Activity it shows
 * in (a share panel sets it to the one its content names).
 */
public class SSDialog extends Dialog {
    protected Activity mContext;

    public SSDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        mContext = activity;
    }
}
