// Stand-in for the maker's network SDK parameters: the retry hooks an account SDK registers, which the network
// layer asks after each response whether to send the request again (and with which headers).
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.retrofit2.client.Header;

import java.util.List;
import java.util.Map;

public class NetworkParams {
    public interface RetryForAccountRequestCallback {
        RequestRetryResult onCallToRetryForAccountRequest(String urlPath, List<Header> headerList,
                Map<String, List<String>> responseHeaders, boolean requestFinished);
    }

    public interface RetryRequestByHeaderCallback {
        RequestRetryResult onCallToRetryRequestByHeader(Map<String, List<String>> headers);
    }

    private static volatile RetryForAccountRequestCallback sRetryForAccountRequestCallback;
    private static volatile RetryRequestByHeaderCallback sRetryRequestByHeaderCallback;

    public static void setRetryForAccountRequestCallback(RetryForAccountRequestCallback callback) {
        sRetryForAccountRequestCallback = callback;
    }

    public static RetryForAccountRequestCallback getRetryForAccountRequestCallback() {
        return sRetryForAccountRequestCallback;
    }

    public static void setRetryRequestByHeaderCallback(RetryRequestByHeaderCallback callback) {
        sRetryRequestByHeaderCallback = callback;
    }

    public static RetryRequestByHeaderCallback getRetryRequestByHeaderCallback() {
        return sRetryRequestByHeaderCallback;
    }
}
