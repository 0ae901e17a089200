/*
 * First step of the request chain. It folds the query parameters into the URL and stores that back
 * as the request's base URL for later steps. It then merges any configured tag headers into the
 * request headers and passes the same request on.
 */
package com.bytedance.badger.collect.impl.network.impl;

import com.bytedance.badger.collect.impl.api.BadgerCollectApi;
import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.interfaces.IChainHandler;
import com.bytedance.badger.collect.impl.utils.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestBuildHandler implements IChainHandler {
    @Override
    public TTResponse handle(IChainHandler.IChain chain) throws Exception {
        TTRequest request = chain.getRequest();
        // 拼接URL
        String baseUrl = request.getBaseUrl();
        Map<String, String> queryParams = request.getQueryParams();
        String url = appendParamsToUrl(baseUrl, queryParams);
        request.setBaseUrl(url);

        // 设置通用 header
        try {
            // Tag headers are added after the JSON content type, so a tag with the same key
            // replaces it. Any error here is swallowed, and the request continues with the headers
            // it already had.
            if (BadgerCollectApi.commonConfig != null && BadgerCollectApi.commonConfig.getRequestHeaderTag() != null) {
                request.getHeaders().putAll(BadgerCollectApi.commonConfig.getRequestHeaderTag());
            }
        }catch (Throwable e){
        }
        KLog.d("[network] ", "RequestBuildHandler# build a request - " + request);
        return chain.process(request);
    }

    public String appendParamsToUrl(String baseUrl, Map<String, String> queryParams) throws UnsupportedEncodingException {
        if (queryParams == null || queryParams.isEmpty()) {
            return baseUrl;
        }

        StringBuilder urlBuilder = new StringBuilder(baseUrl);

        if (baseUrl.contains("?")) {
            urlBuilder.append("&");
        } else {
            urlBuilder.append("?");
        }

        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            // URLEncoder throws on a null key or value, and the calling ChainImpl turns that into
            // a failed response.
            String encodedKey = URLEncoder.encode(entry.getKey(), "UTF-8");
            String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
            urlBuilder.append(encodedKey)
                    .append("=")
                    .append(encodedValue)
                    .append("&");
        }
        // Every entry appends a trailing "&", so the last one is removed here. The map is known to
        // be non-empty at this point.
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.toString();
    }
}
