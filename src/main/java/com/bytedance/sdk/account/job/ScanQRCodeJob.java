/*
 * Builds a POST request that sends a scanned QR code token and any extra parameters to the
 * authorize-scan path, then turns the server reply into a ScanQRCodeResponse. On a good status
 * parseData fills a response from the reply's extra object, while onStatusError only keeps the
 * whole reply. transformResponse reads the state those two left in the fields, then adds the
 * success flag and error details. onSendEvent reports the finished response.
 */
package com.bytedance.sdk.account.job;

import android.content.Context;

import com.bytedance.sdk.account.SpecialNetConstants;
import com.bytedance.sdk.account.api.call.AbsApiCall;
import com.bytedance.sdk.account.api.callback.ScanQRCodeCallback;
import com.bytedance.sdk.account.api.response.ScanQRCodeResponse;
import com.bytedance.sdk.account.execute.ApiRequest;
import com.bytedance.sdk.account.execute.ApiResponse;
import com.bytedance.sdk.account.impl.BaseAccountApi;
import com.bytedance.sdk.account.monitor.AccountMonitorUtil;

import java.util.Map;

import org.json.JSONObject;

public class ScanQRCodeJob extends BaseAccountApi<ScanQRCodeResponse> {
    private ScanQRCodeResponse mScanQRCodeResponse;
    private JSONObject mResult;

    public ScanQRCodeJob(Context context, ApiRequest request, AbsApiCall<ScanQRCodeResponse> absApiCall) {
        super(context, request, absApiCall);
    }

    /**
     * The callback becomes the api call that receives the finished response.
     */
    public static ScanQRCodeJob scanQRCode(Context context, String code, Map<String, String> params, ScanQRCodeCallback callback) {
        ApiRequest request = new ApiRequest.Builder()
                .parameter("token", code)
                .parameters(params)
                .url(SpecialNetConstants.getAuthorizeScanQRCodePath())
                .post();
        return new ScanQRCodeJob(context, request, callback);
    }

    @Override
    protected ScanQRCodeResponse transformResponse(boolean isApiSuccess, ApiResponse apiResponse) {
        // A fallback response is built locally and not kept in the field
        ScanQRCodeResponse response = mScanQRCodeResponse;
        // A null field means parseData did not run, as on a status error, so a new response with
        // code 10020 is built.
        if(response == null){
            response = new ScanQRCodeResponse(isApiSuccess, 10020);
        } else {
            response.success = isApiSuccess;
        }

        // Error code and message are copied only on failure; a successful response keeps its
        // constructed values.
        if (!isApiSuccess) {
            response.error = apiResponse.mError;
            response.errorMsg = apiResponse.mErrorMsg;
        }

        // This is the data object after parseData, the whole reply after onStatusError, or null if
        // neither ran.
        response.result = mResult;
        return response;
    }

    @Override
    protected void onStatusError(JSONObject data, JSONObject origin) {
        // Keeps the full reply rather than data, so callers can read error details through result.
        mResult = origin;
    }

    @Override
    protected void parseData(JSONObject data, JSONObject extra) throws Exception {
        // Values come from extra, not data; a missing key yields an empty string, or 0 for
        // expire_time.
        mScanQRCodeResponse = new  ScanQRCodeResponse(true, 10020);
        mScanQRCodeResponse.csrfToken = extra.optString("csrf_token");
        mScanQRCodeResponse.sourceIcon = extra.optString("source_icon");
        mScanQRCodeResponse.extra = extra.optString("extra");
        mScanQRCodeResponse.expireTime = extra.optLong("expire_time");
        mScanQRCodeResponse.confirmedUrl = extra.optString("confirmed_url");

        // Without a source object, title, desc and query keep their defaults; desc is read from
        // the "des" key.
        JSONObject source = extra.optJSONObject("source");
        if (source != null) {
            mScanQRCodeResponse.title = source.optString("title");
            mScanQRCodeResponse.desc = source.optString("des");
            mScanQRCodeResponse.query = source.optString("query");
        }
        mResult = data;
    }

    @Override
    public void onSendEvent(ScanQRCodeResponse response) {
        AccountMonitorUtil.onEvent("passport_mobile_scan_qrcode", null, null, response, mApiCall);
    }
}
