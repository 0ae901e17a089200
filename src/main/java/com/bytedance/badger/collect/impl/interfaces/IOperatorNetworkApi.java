/*
 * Declares GET and POST bound to a given Network. Unlike INetworkApi, the body is raw bytes and
 * both calls may throw.
 */
package com.bytedance.badger.collect.impl.interfaces;

import android.net.Network;

import com.bytedance.badger.collect.impl.model.TTResponse;

import java.util.Map;

/**
 * HTTP requests sent over a given (cellular) network.
 */
public interface IOperatorNetworkApi {
    TTResponse get(Network network, String url, Map<String, String> headers) throws Exception;

    TTResponse post(Network network, String url, Map<String, String> headers, byte[] body) throws Exception;
}
