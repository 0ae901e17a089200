/*
 * Final chain step. It sends the request through one of two network APIs taken from
 * BadgerCollectApi and does not call the chain further. The request's operator flag selects the
 * operator API, which also receives the request's network; the method selects get or post.
 * Exceptions, null results and unsupported methods become failed responses, and a log id header,
 * when present, is copied onto the response.
 */
package com.bytedance.badger.collect.impl.network.impl;

import com.bytedance.badger.collect.impl.api.BadgerCollectApi;
import com.bytedance.badger.collect.impl.constants.ErrorPair;
import com.bytedance.badger.collect.impl.interfaces.INetworkApi;
import com.bytedance.badger.collect.impl.interfaces.IOperatorNetworkApi;
import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.interfaces.IChainHandler;
import com.bytedance.badger.collect.impl.utils.CommonUtils;
import com.bytedance.badger.collect.impl.utils.KLog;

public class RequestExecutorHandler implements IChainHandler {

    @Override
    public TTResponse handle(IChainHandler.IChain chain) {
        TTRequest request = chain.getRequest();
        TTResponse response;
        try {
            // The URL passed here is the base URL after the build step has already expanded it
            // with query parameters.
            response = executeNetworkRequest(request, request.getBaseUrl());
        } catch (Exception e) {
            response = TTResponse.failed(e);
            KLog.e("[network] ", e);
        }
        if (response == null) {
            response = TTResponse.failed();
        }
        // The log id is read only under this exact key.
        if (response.getHeaders() != null
                && response.getHeaders().containsKey("X-Tt-Logid")) {
            response.setLogId(response.getHeaders().get("X-Tt-Logid"));
        }
        if (KLog.isDebug()) {
            KLog.d("[network] ", "RequestExecutorHandler# receive response --- " + response);
        }
        return response;
    }

    private TTResponse executeNetworkRequest(TTRequest request, String url) throws Exception {
        INetworkApi networkApi = BadgerCollectApi.getNetworkApi();
        IOperatorNetworkApi operatorNetworkApi = BadgerCollectApi.getOperatorNetworkApi();
        // Both APIs must be registered even though a request uses only one of them. Otherwise the
        // request fails with the not-implemented error.
        if (networkApi == null || operatorNetworkApi == null) {
            return TTResponse.failed(ErrorPair.ERROR_NET_NOT_IMPL);
        }
        if (request.isEnableOperator()) {
            if (KLog.isDebug()) KLog.d("[network] ", "RequestExecutorHandler# operator type request... ");
            switch (request.getMethod()) {
                case GET:
                    return operatorNetworkApi.get(request.getNetwork(), url, request.getHeaders());
                case POST:
                    // The operator API takes a raw body, so the body map is turned into a query
                    // string and encoded as UTF-8 bytes. The plain API receives the map itself.
                    byte[] body = CommonUtils.map2QueryString(request.getBodyMap()).getBytes("UTF-8");
                    return operatorNetworkApi.post(request.getNetwork(), url, request.getHeaders(), body);
            }
        } else {
            switch (request.getMethod()) {
                case GET:
                    return networkApi.get(url, request.getHeaders());
                case POST:
                    return networkApi.post(url, request.getHeaders(), request.getBodyMap());
            }
        }
        // Reached when the method is neither GET nor POST.
        return TTResponse.failed();
    }
}
