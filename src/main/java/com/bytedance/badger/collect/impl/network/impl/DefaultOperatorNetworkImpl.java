/*
 * Implements IOperatorNetworkApi as direct calls to CommonUtils.http with the given Network.
 * Exceptions pass through to the caller, unlike in DefaultNetworkImpl, which turns them into
 * failed responses.
 */
package com.bytedance.badger.collect.impl.network.impl;

import android.net.Network;

import com.bytedance.badger.collect.impl.interfaces.IOperatorNetworkApi;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.utils.CommonUtils;

import java.util.Map;

/**
 * The operator network api used when the host gives none: sends over the given network with
 * CommonUtils.http.
 */
public class DefaultOperatorNetworkImpl implements IOperatorNetworkApi {
    @Override
    public TTResponse get(Network network, String url, Map<String, String> headers) throws Exception {
        // GET sends a null body; POST sends the bytes unchanged.
        return CommonUtils.http(network, "GET", url, headers, null);
    }

    @Override
    public TTResponse post(Network network, String url, Map<String, String> headers, byte[] body) throws Exception {
        return CommonUtils.http(network, "POST", url, headers, body);
    }
}
