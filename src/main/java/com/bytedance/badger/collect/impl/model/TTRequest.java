/*
 * Holds the parts of one outgoing HTTP request: URL, method, headers, query parameters, a body
 * map, an optional Android Network and an enableOperator flag. Every constructor stores the given
 * maps by reference without copying them, so changes the caller makes afterwards show through the
 * getters. Fields a constructor does not take keep their defaults: network and queryParams null,
 * enableOperator false. After construction, only baseUrl can change, through setBaseUrl.
 */
package com.bytedance.badger.collect.impl.model;

import android.net.Network;

import com.bytedance.badger.collect.impl.constants.NetworkMethodEnum;

import java.util.Map;

/**
 * <p>
 * 请求体
 * </p>
 *
 */
public class TTRequest {

    /**
     * 请求 URL
     */
    private String baseUrl;

    /**
     * 请求 method
     */
    private final NetworkMethodEnum method;
    /**
     * Stays null unless one of the two constructors that take a Network is used.
     */
    private Network network = null;

    /**
     * 请求头
     */
    private final Map<String, String> headers;

    /**
     * 请求查询参数
     */
    private Map<String, String> queryParams;
    /**
     * False unless it is passed to one of the first three constructors.
     */
    private boolean enableOperator;
    /**
     * 请求body
     */
    private final Map<String, String> bodyMap;

    /**
     * Takes the same values as the next constructor except the Network; putting the boolean first
     * keeps the two overloads apart.
     */
    public TTRequest(boolean enableOperator, String baseUrl, NetworkMethodEnum method,
                     Map<String, String> headers, Map<String, String> queryParams,
                     Map<String, String> bodyMap) {
        this.enableOperator = enableOperator;
        this.baseUrl = baseUrl;
        this.method = method;
        this.headers = headers;
        this.queryParams = queryParams;
        this.bodyMap = bodyMap;
    }

    public TTRequest(String baseUrl, boolean enableOperator, Network network, NetworkMethodEnum method,
                     Map<String, String> headers, Map<String, String> queryParams,
                     Map<String, String> bodyMap) {
        this.baseUrl = baseUrl;
        this.enableOperator = enableOperator;
        this.network = network;
        this.method = method;
        this.headers = headers;
        this.queryParams = queryParams;
        this.bodyMap = bodyMap;
    }

    /**
     * For requests with no body: bodyMap is fixed to null.
     */
    public TTRequest(String baseUrl, boolean enableOperator, Network network, NetworkMethodEnum method,
                     Map<String, String> headers, Map<String, String> queryParams) {
        this.baseUrl = baseUrl;
        this.enableOperator = enableOperator;
        this.network = network;
        this.method = method;
        this.headers = headers;
        this.queryParams = queryParams;
        this.bodyMap = null;
    }

    /**
     * 构造自定义的Request对象
     *
     * @param baseUrl    基本URL
     * @param method     请求方法
     * @param headers    请求头
     * @param bodyText 请求源
     */
    public TTRequest(String baseUrl, NetworkMethodEnum method, Map<String, String> headers,
                     Map<String, String> bodyText) {
        // queryParams, network and enableOperator keep their defaults here.
        this.baseUrl = baseUrl;
        this.method = method;
        this.headers = headers;
        this.bodyMap = bodyText;
    }


    /**
     * 构造自定义的Request对象
     *
     * @param baseUrl 基本URL
     * @param method  请求方法
     * @param headers 请求头
     */
    public TTRequest(String baseUrl, NetworkMethodEnum method, Map<String, String> headers) {
        // Only URL, method and headers are set; queryParams and bodyMap both end up null.
        this.baseUrl = baseUrl;
        this.method = method;
        this.headers = headers;
        this.bodyMap = null;
    }

    public Network getNetwork() {
        return network;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public NetworkMethodEnum getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getBodyMap() {
        return bodyMap;
    }

    public boolean isEnableOperator() {
        return enableOperator;
    }


    @Override
    public String toString() {
        // Network and enableOperator are left out of the text.
        return "TTRequest{" +
                "baseUrl='" + baseUrl + '\'' +
                ", method=" + method +
                ", headers=" + headers +
                ", queryParams=" + queryParams +
                ", body=" + bodyMap +
                '}';
    }
}
