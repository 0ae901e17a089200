/*
 * Implements INetworkApi over CommonUtils.http with a null Network. Any exception, from encoding
 * or from the request, becomes TTResponse.failed, so callers always get a response and never a
 * throw.
 */
package com.bytedance.badger.collect.impl.network;

import com.bytedance.badger.collect.impl.interfaces.INetworkApi;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.utils.CommonUtils;

import java.util.Map;

/**
 * The network api used when the host gives none: sends over the default network with
 * CommonUtils.http, the body as a form-encoded query string.
 */
public class DefaultNetworkImpl implements INetworkApi {
    @Override
    public TTResponse get(String url, Map headers) {
        try {
            return CommonUtils.http(null, "GET", url, headers, null);
        } catch (Exception e) {
            return TTResponse.failed(e);
        }
    }

    @Override
    public TTResponse post(String url, Map headers, Map body) {
        try {
            // The body map becomes a query string and is sent as its UTF-8 bytes.
            byte[] bytes = CommonUtils.map2QueryString(body).getBytes("UTF-8");
            return CommonUtils.http(null, "POST", url, headers, bytes);
        } catch (Exception e) {
            return TTResponse.failed(e);
        }
    }
}
