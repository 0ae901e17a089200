/*
 * Logs a user in through a one-login request: a static factory builds a POST to the complex
 * one-login URL and wraps it in this API object. The parameters are sec_user_id, login_scene and
 * an XOR-encrypted d_ticket, merged with the caller's map. The success callback parseData stores
 * the parsed user, and the failure callback onStatusError stores error details in mApiObj. Both
 * keep the raw JSON, and transformResponse later reads this shared state to build the
 * UserApiResponse.
 */
package com.bytedance.sdk.account.mobile.thread;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.sdk.account.CommonCallBack;
import com.bytedance.sdk.account.CommonNetConstants;
import com.bytedance.sdk.account.api.call.UserApiResponse;
import com.bytedance.sdk.account.execute.ApiRequest;
import com.bytedance.sdk.account.execute.ApiResponse;
import com.bytedance.sdk.account.impl.ApiHelper;
import com.bytedance.sdk.account.impl.BaseAccountApi;
import com.bytedance.sdk.account.monitor.AccountMonitorUtil;
import com.bytedance.sdk.account.sso.ApiObj;
import com.bytedance.sdk.account.user.IBDAccountUserEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplexEnvOneLoginThread extends BaseAccountApi<UserApiResponse> {

    /**
     * Created eagerly so transformResponse can copy error fields without a null check, even when
     * onStatusError never ran.
     */
    private ApiObj mApiObj = new ApiObj();
    private JSONObject rawJson;
    private IBDAccountUserEntity userEntity;

    public ComplexEnvOneLoginThread(Context context, ApiRequest apiRequest, CommonCallBack commonCallback) {
        super(context, apiRequest, commonCallback);
    }

    /**
     * Entry point for callers; the returned object is only constructed here, not yet sent.
     */
    public static ComplexEnvOneLoginThread complexEnvOneLogin(Context context, String secUserId, String loginScene, String dTicket, Map<String, String> params, CommonCallBack commonCallback) {
        ApiRequest apiRequest = new ApiRequest.Builder().url(CommonNetConstants.getComplexOneLoginUrl())
                .parameters(getParams(secUserId, loginScene, dTicket), params)
                .post();
        return new ComplexEnvOneLoginThread(context, apiRequest, commonCallback);
    }

    private static Map<String, String> getParams(String secUserId, String loginScene, String dTicket) {
        Map<String, String> params = new HashMap<>();

        // sec_user_id is left out entirely when null or empty rather than sent blank.
        if (!TextUtils.isEmpty(secUserId)) {
            params.put("sec_user_id", secUserId + "");
        }

        // A null or empty scene falls back to "device_login", so login_scene is always present.
        if (TextUtils.isEmpty(loginScene)) {
            loginScene = "device_login";
        }
        params.put("login_scene", loginScene + "");

        // d_ticket is sent only when non-empty, and only in its StringUtils.encryptWithXor form.
        if(!TextUtils.isEmpty(dTicket)){
            String encryptDTicket = StringUtils.encryptWithXor(dTicket);
            params.put("d_ticket", encryptDTicket);
        }
        return params;
    }

    @Override
    protected UserApiResponse transformResponse(boolean httpRequestSuccess, ApiResponse apiResponse) {
        UserApiResponse resp = new UserApiResponse(httpRequestSuccess, 10037);
        // On success only the parsed user is returned; on failure the error code, message,
        // account-cancellation details, profile key and shark ticket come from mApiObj.
        if (httpRequestSuccess) {
            resp.userInfo = userEntity;
        } else {
            resp.error = mApiObj.mError;
            resp.errorMsg = mApiObj.mErrorMsg;
            resp.mCancelApplyTime = mApiObj.mCancelApplyTime;
            resp.mCancelTime = mApiObj.mCancelTime;
            resp.mCancelAvatarUrl = mApiObj.mCancelAvatarUrl;
            resp.mCancelNickName = mApiObj.mCancelNickName;
            resp.mCancelToken = mApiObj.mCancelToken;
            resp.setProfileKey(mApiObj.mProfileKey);
            resp.mSharkTicket = mApiObj.mSharkTicket;
        }
        // Set on both paths, but stays null if neither parseData nor onStatusError stored a body.
        resp.result = rawJson;
        return resp;
    }

    @Override
    protected void onStatusError(JSONObject jsonObj, JSONObject rawJsonObj) {
        ApiHelper.apiError(mApiObj, jsonObj, rawJsonObj);
        rawJson = rawJsonObj;
    }

    @Override
    protected void parseData(JSONObject rawJsonObj, JSONObject jsonObj) throws Exception {
        userEntity = ApiHelper.UserApiHelper.parseUser(rawJsonObj, jsonObj);
        rawJson = rawJsonObj;
    }

    @Override
    public void onSendEvent(UserApiResponse resp) {
        // Reports every finished call under "passport_complex_one_login", whatever the outcome.
        AccountMonitorUtil.onEvent("passport_complex_one_login", null, null, resp, mApiCall);
    }
}
