// Stand-in for the maker's network SDK retry answer: whether to send the request again, whether to drop the
// headers of the answered verification first, and the headers the new request carries.
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class RequestRetryResult {
    public final boolean shouldRetry;
    public final boolean removeVerifyHeaders;
    public final Map<String, String> addRequestHeaders;

    public RequestRetryResult(boolean shouldRetry, Map<String, String> addRequestHeaders) {
        this(shouldRetry, false, addRequestHeaders);
    }

    public RequestRetryResult(boolean shouldRetry, boolean removeVerifyHeaders, Map<String, String> addRequestHeaders) {
        this.shouldRetry = shouldRetry;
        this.removeVerifyHeaders = removeVerifyHeaders;
        this.addRequestHeaders = addRequestHeaders;
    }
}
