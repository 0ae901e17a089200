/*
 * Holds the result of one HTTP request: final URL, status code, headers and body text, plus a log
 * id set afterwards and an optional exception. Failures come from the static failed factories,
 * which put an error code in statusCode and an error text in body in place of a real response.
 * Headers passed to a constructor are copied into an unmodifiable map, so later edits to the
 * caller's map do not reach this object.
 */
package com.bytedance.badger.collect.impl.model;

import android.util.Pair;

import com.bytedance.badger.collect.impl.constants.ErrorPair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 响应体
 * </p>
 *
 */
public class TTResponse {
    /**
     * Http请求的响应URL
     */
    private final String url;
    /**
     * 响应码
     */
    private final int statusCode;

    /**
     * 返回的数据源
     */
    private final String  body;

    /**
     * 响应头
     */
    private final Map<String, String> headers;
    /**
     * No constructor sets this; it stays null until setLogId is called.
     */
    private String logId;

    /**
     * Only the five-argument constructor sets this; otherwise it is null.
     */
    private Throwable exception;

    public TTResponse(String url, int statusCode, Map<String, String> headers, String body) {
        this.url = url;
        this.statusCode = statusCode;
        // A null map becomes a new empty HashMap, which, unlike the copied case, can be modified
        // through getHeaders.
        this.headers =  (headers == null) ?
                        new HashMap<>() :
                        Collections.unmodifiableMap(new HashMap<>(headers));
        this.body = body;
    }

    public TTResponse(String url, int statusCode, Map<String, String> headers, String body, Throwable exception) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers =  (headers == null) ?
                new HashMap<>() :
                Collections.unmodifiableMap(new HashMap<>(headers));
        this.body = body;
        this.exception = exception;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public static TTResponse failed() {
        // The code and body are the first and second values of ERROR_NETWORK_REQUEST, and the URL
        // is empty.
        return new TTResponse("", ErrorPair.ERROR_NETWORK_REQUEST.first, null, ErrorPair.ERROR_NETWORK_REQUEST.second);
    }

    /**
     * request must be non-null; its baseUrl becomes the response URL.
     */
    public static TTResponse failed(TTRequest request) {
        return new TTResponse(request.getBaseUrl(), ErrorPair.ERROR_NETWORK_REQUEST.first, null, ErrorPair.ERROR_NETWORK_REQUEST.second);
    }

    public static TTResponse failed(Throwable throwable) {
        // Example: an IOException("timeout") gives the body "java.io.IOException: timeout", while
        // a null throwable falls back to the ERROR_NETWORK_REQUEST text.
        String message = throwable != null ? throwable.toString() : ErrorPair.ERROR_NETWORK_REQUEST.second;
        return new TTResponse("", ErrorPair.ERROR_NETWORK_REQUEST.first, null, message, throwable);
    }

    public static TTResponse failed(Pair<Integer, String> error) {
        // error must be non-null, and its first value is unboxed into the int status code, so a
        // null first value throws.
        return new TTResponse("", error.first, null, error.second);
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "DeviceResponse{" +
                "\n body=" + body +
                "\n headers=" + headers +
                "\n code=" + statusCode +
                "\n logId=" + logId +
                "\n url='" + url + '\'' +
                '}';
    }
}
