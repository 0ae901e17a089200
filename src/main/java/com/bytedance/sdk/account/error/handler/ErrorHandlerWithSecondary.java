/*
 * Adds a second entry point that takes the isWearSupport flag alongside the code, params, response
 * and callback.
 */
package com.bytedance.sdk.account.error.handler;

import com.bytedance.sdk.account.api.call.BaseApiResponse;

import java.util.Map;

public interface ErrorHandlerWithSecondary extends ErrorHandler {
    boolean secondaryHandle(int code, Map<String, String> params, BaseApiResponse resp, boolean isWearSupport, HandlerCallback callBack);
}
