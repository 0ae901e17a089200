/*
 * Describes one share channel to the share SDK: it builds a WXShare to do the sharing, supplies
 * the icon and localized name from resources, and asks for the channel to be filtered out when the
 * app with PACKAGE_NAME isn't installed.
 */
package com.bytedance.ug.sdk.share.channel.wechat.impl;

import android.content.Context;

import com.bytedance.share_wechat.R;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;
import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;
import com.bytedance.ug.sdk.share.impl.utils.ToolUtils;

public class WXShareDependImpl implements IShareChannelDepend {
    public final static String PACKAGE_NAME = "com.tencent.mm";

    private Context mContext;

    public WXShareDependImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public IShare getChannel(Context context) {
        // A new WXShare is built on each call, using the caller's context rather than the one kept
        // from the constructor.
        return new WXShare(context);
    }

    @Override
    public int getChannelIcon() {
        return R.drawable.share_sdk_share_icon_weixin;
    }

    @Override
    public String getChannelName() {
        return mContext.getString(R.string.share_sdk_action_weixin_share);
    }

    @Override
    public boolean needFiltered() {
        // True when the package is absent, which removes the channel from the list.
        return !ToolUtils.isInstalledApp(PACKAGE_NAME);
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    public IShareHandler getChannelHandler() {
        return null;
    }
}
