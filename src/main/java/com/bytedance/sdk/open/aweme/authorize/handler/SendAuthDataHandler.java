/*
 * Routes a bundle of extras to the given event handler as either an authorization request or an
 * authorization response. The choice depends on the request type. Type 1 builds a request and
 * strips spaces from its scope strings once the request passes its argument check, then passes it
 * to onReq. Type 2 builds a response, runs open extra-data handling on it, and passes it to onResp
 * if it passes its check. The return value reports whether anything was delivered.
 */
package com.bytedance.sdk.open.aweme.authorize.handler;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;

public class SendAuthDataHandler implements IDataHandler {
    private final static String TAG = "SendAuthDataHandler";

    @Override
    public boolean handle(int requestType, Bundle extras, IApiEventHandler ewEventHandler) {
        // Missing input returns false before any logging or delivery.
        if (extras == null || ewEventHandler == null) {
            return false;
        }
        OpenServiceManager.getInst().getService(OpenLogService.class).i(TAG, "handle send auth data, type=" + requestType);
        // 1: auth request, 2: auth response
        if (requestType == 1) {
            Authorization.Request request = new Authorization.Request(extras);
            if (request.checkArgs()) {
                if (request.scope != null) {
                    // Spaces are removed only after checkArgs passes, so the check sees the
                    // unstripped strings. For example, "a, b" becomes "a,b".
                    request.scope = request.scope.replace(" ", "");
                }
                if (request.optionalScope1 != null) {
                    request.optionalScope1 = request.optionalScope1.replace(" ", "");
                }
                if (request.optionalScope0 != null) {
                    request.optionalScope0 = request.optionalScope0.replace(" ", "");
                }
                ewEventHandler.onReq(request);
                return true;
            }
        } else if (requestType == 2) {
            BaseResp response = new Authorization.Response(extras);
            // This runs before checkArgs, so it also runs on a response that then fails the check
            // and is never delivered.
            OpenExtraUtils.handleOpenExtraData(response);
            if (response.checkArgs()) {
                ewEventHandler.onResp(response);
                return true;
            }
        }

        // Reached for any other type, or when the built object fails its check.
        return false;
    }

}
