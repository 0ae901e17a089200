package com.bytedance.ug.sdk.share.api.panel;

/**
 * One item (a share channel or action) of a share panel's rows.
 */
public interface IPanelItem {
}
