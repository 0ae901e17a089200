package com.bytedance.ug.sdk.share.impl.share.api;

/**
 * The share action of one channel.
 */
public interface IShare {
}
