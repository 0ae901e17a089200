/*
 * A share panel drives it through show, dismiss and isShowing.
 */
package com.bytedance.ug.sdk.share.api.ui;

/**
 * The loading view a share panel shows while a share is being prepared.
 */
public interface IShareProgressView {
    boolean isShowing();

    void show();

    void dismiss();
}
