/*
 * Contract for a named error handler. handle receives an error code, the request params, the
 * response and a HandlerCallback; results go back through that callback as a retry flag, a
 * wear-support flag, params and, in one overload, the response.
 */
package com.bytedance.sdk.account.error.handler;

import com.bytedance.sdk.account.api.call.BaseApiResponse;

import java.util.Map;

public interface ErrorHandler {

    interface HandlerCallback {
        void onHandlerResult(boolean needAutoRetry, boolean isWearSupport, Map<String, String> params);
        void onHandlerResult(boolean needAutoRetry, boolean isWearSupport, Map<String, String> params, BaseApiResponse resp);
    }

    String getName();
    boolean handle(int code, Map<String, String> params, BaseApiResponse resp, HandlerCallback callBack);
}
