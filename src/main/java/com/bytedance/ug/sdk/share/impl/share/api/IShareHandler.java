package com.bytedance.ug.sdk.share.impl.share.api;

/**
 * A channel's own handling of a share, for channels that need one.
 */
public interface IShareHandler {
}
