/*
 * Records timings and error-handling flags for one account API call and reports them as one
 * monitoring event when the call ends. The constructor decides once whether monitoring applies:
 * the global setting must be on, and the lowercased URL path must be non-empty and accepted by the
 * path check. Otherwise every hook returns without recording anything. Callers pass timestamps to
 * onBeforeSendRequest, onAfterSendRequest, then onCallOut, which sends the event; the trigger
 * setters take effect only if called before onCallOut.
 */
package com.bytedance.sdk.account.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.sdk.account.execute.ApiRequest;
import com.bytedance.sdk.account.execute.ApiResponse;
import com.bytedance.sdk.account.monitor.AccountMonitorUtil;
import com.bytedance.sdk.account.settings.common.CommonConfigManager;

import org.json.JSONObject;

public class AccountApiMonitor {
    /**
     * Starts false, so a URL that fails to parse (caught below) leaves monitoring off.
     */
    private boolean settingsEnabled = false;
    private ApiRequest request;
    private ApiResponse response;
    private long callInTime = 0L; // 调用进来的时间
    private long beforeSendRequest = 0L; // SendRequest之前
    private long afterSendRequest = 0L; // SendRequest之后
    private long callOutTime = 0L; // 调用出去的时间
    private boolean triggerErrorHandler = false; // 是否触发了错误处理
    private boolean triggerRetry = false; // 是否触发了重试
    private boolean triggerBdturing = false; // 是否触发了bd turing验证码

    public AccountApiMonitor(ApiRequest request, ApiResponse response) {
        this.request = request;
        this.response = response;
        long currentTime = System.currentTimeMillis();
        // 判断setting是否启用、以及当前path是否允许发送事件
        if (CommonConfigManager.isEnableNetRequestMonitor()) {
            try {
                Uri parse = Uri.parse(request.url);
                String path;
                // A null path throws here, and the catch below leaves monitoring disabled.
                if (!TextUtils.isEmpty(path = parse.getPath().toLowerCase())
                        && CommonConfigManager.validateNetRequestMonitorPath(path)) {
                    settingsEnabled = true;
                }
            } catch (Throwable t) {
                Logger.e("AccountApiMonitor", "parse path exception", t);
            }
        }

        // Must run after settingsEnabled is decided, or the call-in time would be dropped and stay
        // 0.
        onCallIn(currentTime);
    }

    private void sendEvent() {
        try {
            String path = Uri.parse(request.url).getPath().toLowerCase();
            JSONObject data = new JSONObject();
            data.put("path", path);
            data.put("logid", response.logId);
            data.put("error_code", response.mError);
            data.put("error_desc", response.mErrorMsg);
            data.put("trigger_error_handler", triggerErrorHandler);
            data.put("trigger_bdturing", triggerBdturing);
            data.put("trigger_retry", triggerRetry);
            // For example, timestamps 1000, 1010, 1210 and 1230 give a total of 230, split into 10
            // before send, 200 sending and 20 after. A timestamp that was never set stays 0 and is
            // subtracted as 0.
            data.put("duration_total", callOutTime - callInTime);
            data.put("duration_callin_beforesend", beforeSendRequest - callInTime);
            data.put("duration_send_request", afterSendRequest - beforeSendRequest);
            data.put("duration_aftersend_callout", callOutTime - afterSendRequest);
            // Any exception while building or reporting the event is logged and not passed to the
            // caller.
            AccountMonitorUtil.monitorInterceptorTime(data);
        } catch (Throwable t) {
            Logger.e("AccountApiMonitor", "sendEvent", t);
        }
    }

    void onCallIn(long time) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.callInTime = time;
    }

    void onBeforeSendRequest(long time) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.beforeSendRequest = time;
    }

    void onAfterSendRequest(long time) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.afterSendRequest = time;
    }

    /**
     * The only place the event is sent, so calling it twice reports twice.
     */
    void onCallOut(long time) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.callOutTime = time;
        sendEvent();
    }

    void setTriggerErrorHandler(boolean value) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.triggerErrorHandler = value;
    }

    void setTriggerRetry(boolean value) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.triggerRetry = value;
    }

    void setTriggerBdturing(boolean value) {
        if (!isSettingsEnabled()) {
            return;
        }

        this.triggerBdturing = value;
    }

    private boolean isSettingsEnabled() {
        return settingsEnabled;
    }
}
