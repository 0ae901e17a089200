/*
 * Extends the one-key login error response with an API response field, so failure callbacks can
 * also carry the server reply.
 */
package com.bytedance.sdk.account.response;

import com.bytedance.sdk.account.api.call.BaseApiResponse;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;

/**
 * 一键登录失败回调，附带接口响应
 */
public class OnekeyLoginErrorExtendResponse extends OnekeyLoginErrorResponse {

    /**
     * Stays null unless setApiResponse is called.
     */
    private BaseApiResponse apiResponse;

    public BaseApiResponse getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(BaseApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }
}
