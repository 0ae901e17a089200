/*
 * A channel's share action that stores the context it is built with; its IShare interface declares
 * no methods.
 */
package com.bytedance.ug.sdk.share.channel.wechat.impl;

import android.content.Context;

import com.bytedance.ug.sdk.share.impl.share.api.IShare;

/**
 * The WeChat channel's share action.
 */
public class WXShare implements IShare {
    private final Context mContext;

    public WXShare(Context context) {
        mContext = context;
    }
}
