/*
 * Builds requests for the two mobile pseudo code calls and sends them through a fixed two-step
 * handler chain: the first step assembles the URL and headers, the second executes the request.
 * Each public method creates a request with a new JSON content-type header map. execute then
 * starts a chain at index zero, so the caller gets whatever the executor step returns, or a failed
 * response produced by the chain.
 */
package com.bytedance.badger.collect.impl.network.impl;

import android.net.Network;

import com.bytedance.badger.collect.impl.constants.NetworkMethodEnum;
import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.interfaces.IChainHandler;
import com.bytedance.badger.collect.impl.network.interfaces.INetWorkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkServiceImpl implements INetWorkService {
    private final List<IChainHandler> handlers;

    public NetworkServiceImpl() {
        // Order matters here: the build step rewrites the base URL with the query parameters
        // before the executor step reads it.
        handlers = new ArrayList<>();
        handlers.add(new RequestBuildHandler());
        handlers.add(new RequestExecutorHandler());
    }

    private TTResponse execute(TTRequest request) {
        IChainHandler.IChain chain = new ChainImpl(handlers, 0, request);
        return chain.process(request);
    }

    private Map<String, String> buildCommonHeader() {
        Map<String, String> commonHeader = new HashMap<>();
        commonHeader.put("Content-Type", "application/json; charset=utf-8");
        return commonHeader;
    }

    @Override
    public TTResponse fetchMobilePseudoCodeSign(String baseUrl, Map<String, String> params, NetworkMethodEnum method, Map<String, String> body) throws Exception {
        TTRequest request = new TTRequest(true, baseUrl, method, buildCommonHeader(), params, body);
        return execute(request);
    }

    @Override
    public TTResponse fetchMobilePseudoCodeToken(Network network, String baseUrl, Map<String, String> params, NetworkMethodEnum method, Map<String, String> body) throws Exception {
        TTRequest request;
        // When the network is null, the request uses the constructor without one, the same form
        // the sign call uses.
        if (network != null) {
            request = new TTRequest(baseUrl, true, network, method, buildCommonHeader(), params, body);
        } else {
            request = new TTRequest(true, baseUrl, method, buildCommonHeader(), params, body);
        }
        return execute(request);
    }

}
