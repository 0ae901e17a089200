/*
 * Fetches a passport auth state with a GET request and turns the result into an
 * AuthGetStateResponse. The shared request flow comes from BaseAccountApi, which hands the outcome
 * to transformResponse. On success the state is read from the response headers rather than the
 * JSON body. On failure the error code and message are copied instead. Every response is also
 * reported as a monitoring event together with the caller's callback.
 */
package com.bytedance.sdk.account.sso;

import android.content.Context;

import com.bytedance.sdk.account.ThirdPartyNetConstants;
import com.bytedance.sdk.account.api.call.AbsApiCall;
import com.bytedance.sdk.account.api.response.AuthGetStateResponse;
import com.bytedance.sdk.account.execute.ApiRequest;
import com.bytedance.sdk.account.execute.ApiResponse;
import com.bytedance.sdk.account.impl.BaseAccountApi;
import com.bytedance.sdk.account.monitor.AccountMonitorUtil;
import com.ss.android.TTHeader;

import java.util.List;

import org.json.JSONObject;

public class AuthGetStateThread extends BaseAccountApi<AuthGetStateResponse> {


    /**
     * Builds a GET request on the auth-state path and pairs it with the caller's callback.
     */
    public static AuthGetStateThread fetchState(final Context context, final AbsApiCall<AuthGetStateResponse> absApiCall) {
        ApiRequest request = (new ApiRequest.Builder())
                .url(ThirdPartyNetConstants.getAuthStatePath())
                .get();
        return new AuthGetStateThread(context, request, absApiCall);
    }

    public AuthGetStateThread(Context context, ApiRequest apiRequest, AbsApiCall<AuthGetStateResponse> absApiCall) {
        super(context, apiRequest, absApiCall);
    }

    @Override
    protected void onStatusError(JSONObject data, JSONObject error) {

    }

    /**
     * Left empty because the body carries nothing this response uses.
     */
    @Override
    protected void parseData(JSONObject data, JSONObject error) throws Exception {

    }

    @Override
    protected AuthGetStateResponse transformResponse(boolean isSuccess, ApiResponse response) {
        // authState stays unset on success if no header matches.
        AuthGetStateResponse authGetStateResponse = new AuthGetStateResponse(isSuccess, 10059);
        if (isSuccess) {
            List<TTHeader> header = response.headers;
            if (header != null && !header.isEmpty()) {
                // The auth state is delivered in a response header, not in the body
                for (TTHeader ttHeader : header) {
                    // The name match is exact and case-sensitive, and only the first matching
                    // header is kept.
                    if ("x-tt-passport-auth-state".equals(ttHeader.getName())) {
                        authGetStateResponse.authState = ttHeader.getValue();
                        break;
                    }
                }
            }
        } else {
            authGetStateResponse.error = response.mError;
            authGetStateResponse.errorMsg = response.mErrorMsg;
        }
        return authGetStateResponse;
    }

    @Override
    public void onSendEvent(AuthGetStateResponse response) {
        // Both success and failure responses are reported under the same event name.
        AccountMonitorUtil.onEvent("passport_auth_get_state", null, null, response, mApiCall);
    }
}
