/*
 * Decides, after an account request completes, whether the network layer should retry it with
 * freshly built token headers. The callback reads the response's x-tt-token and x-tt-logid, then
 * handleUserMixed compares the token the request carried against the current token and the
 * previous same-user token held by TTTokenManager, and may record a monitor event. A retry is
 * requested only when that check finds a mismatch, the retry interceptor is enabled for the
 * lower-cased path, and the sec-uid guard does not cover that path. The retry result then carries
 * headers rebuilt by TTTokenManager.addRequestHeader.
 */
package com.ss.android.account.token;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.RequestRetryResult;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.sdk.account.job.UpdateTokenJob;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.settings.common.CommonConfigManager;
import com.bytedance.sdk.account.ticketguard.SecUserIdGuardSettingManager;
import com.ss.android.token.TTTokenManager;
import com.ss.android.token.TTTokenMonitor;
import com.ss.android.token.TokenObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountRetryCallback implements NetworkParams.RetryForAccountRequestCallback {

    @Override
    public RequestRetryResult onCallToRetryForAccountRequest(String urlPath,
            List<Header> headerList, Map<String, List<String>> responseHeaders, boolean requestFinished) {
        // The path is lower-cased so that the config path checks and the beat endpoint comparison
        // below ignore case; it is null when urlPath is empty.
        String path = getUrlPath(urlPath);
        boolean retry = false;
        Map<String, String> customHeaders = null;
        String logid = null;
        String headerToken = null;
        if (responseHeaders != null && !responseHeaders.isEmpty()) {
            // Header names are matched ignoring case and only the first value of a list is used;
            // if several keys match ignoring case, the last one iterated wins.
            for (String key : responseHeaders.keySet()) {
                if ("x-tt-token".equalsIgnoreCase(key)) {
                    List<String> value = responseHeaders.get(key);
                    if (value != null && !value.isEmpty()) {
                        headerToken = value.get(0);
                    }
                }
                if ("x-tt-logid".equalsIgnoreCase(key)) {
                    List<String> value = responseHeaders.get(key);
                    if (value != null && !value.isEmpty()) {
                        logid = value.get(0);
                    }
                }
            }
        }
        TokenObject tokenObject = TTTokenManager.getTokenObject();
        String lastToken = TTTokenManager.getLastSameUserToken();
        // With no token object the current token is null, which makes handleUserMixed return false
        // straight away.
        String currentToken = tokenObject == null ? null : tokenObject.token;
        //判断是否启用了更新后的配置 enableInterceptor && enablePath
        boolean newAlgoEnable = CommonConfigManager.isEnableRequestRetryInterceptor() && CommonConfigManager.validateRequestRetryInterceptorPath(path);
        // Detection and monitoring run whether or not the new algorithm is enabled; newAlgoEnable
        // only gates the retry below.
        boolean handled = handleUserMixed(path, logid, headerList, headerToken, currentToken, lastToken, newAlgoEnable);
        if (handled) {
            if (newAlgoEnable) {
                boolean needGuard = SecUserIdGuardSettingManager.isEnable() && SecUserIdGuardSettingManager.isPathNeedGuard(path);
                AccountLog.w("AccountSDK", "account user mixed, isSecUidGuard is " + needGuard);
                // When the sec-uid guard covers this path, the mismatch is logged but the request
                // is not retried.
                retry = !needGuard;
                if (retry) {
                    // When retrying, customHeaders is non-null but may be empty; when not retrying
                    // it stays null.
                    customHeaders = new HashMap<>();
                    Map<String, String> headers = TTTokenManager.addRequestHeader(urlPath);
                    if (headers != null && !headers.isEmpty()) {
                        customHeaders.putAll(headers);
                    }
                    // For the token beat endpoint, UpdateTokenJob.updateRequestInfo is also called
                    // before the retry goes out.
                    if ("/passport/token/beat/v2/".equalsIgnoreCase(path)) {
                        UpdateTokenJob.updateRequestInfo();
                    }
                }
            }
        }
        return new RequestRetryResult(retry, customHeaders);
    }

    /**
     * 处理当前请求与响应之间的token变化情况
     * @param path 请求路径
     * @param logid 响应中的logid，用于追查具体日志
     * @param headerList 请求里带的请求头
     * @param responseToken 响应中的token
     * @param currentToken 获取当前最新的token值
     * @param lastToken 上一个同用户的token值
     * @param enableNewAlgo 是否启用了新的方案
     * @return 是否检测到了串号
     */
    private boolean handleUserMixed(String path, String logid, List<Header> headerList, String responseToken, String currentToken, String lastToken, boolean enableNewAlgo) {

        //由于请求path任意，不一定都是需要客户端的token，当客户端token为空时不进行处理。
        if (TextUtils.isEmpty(currentToken)) {
            return false;
        }
        //请求中没有设置任何请求头，跳过
        if (headerList == null || headerList.isEmpty()) {
            return false;
        }
        //查找请求中是否有x-tt-token
        String headerToken = null;
        // Only the first x-tt-token request header counts, unlike the response loop above.
        for (Header h : headerList) {
            if ("x-tt-token".equalsIgnoreCase(h.getName())) {
                headerToken = h.getValue();
                break;
            }
        }
        //如果设置的x-tt-token为空，则无法判断跳过
        if (TextUtils.isEmpty(headerToken)) {
            return false;
        }

        //分支1：如果与当前客户端token一致，表明无串号风险，跳过
        if (currentToken.equals(headerToken)) {
            return false;
        }
        //分支2：开启同用户token检查时，请求token与上一个同用户token一致，跳过
        if (CommonConfigManager.isUserMixEnableSameTokenCheck() && headerToken.equals(lastToken)) {
            return false;
        }
        // Reaching here means the request token is non-empty, differs from the current token and,
        // with the same-token check on, differs from the last same-user token. Example: current
        // "B", request "A", last "A" returns false at the check above when it is on, and true when
        // it is off.
        AccountLog.w("AccountSDK", "account user mixed, path=" + path + ", logid=" + logid);
        // responseChanged holds whether the response carried no x-tt-token; currentChanged holds
        // whether the response token equals the current one. Both are only passed to the monitor.
        boolean responseChanged = TextUtils.isEmpty(responseToken);
        boolean currentChanged = currentToken.equals(responseToken);
        //发生了token串号，判断是否进行记录
        if (CommonConfigManager.isEnableRequestRetryMonitor() && CommonConfigManager.validateRequestRetryMonitorPath(path)) {
            TTTokenMonitor.monitorUserMixed(path, logid, enableNewAlgo, responseChanged, currentChanged, currentToken, lastToken, headerToken);
        }
        return true;

    }


    private String getUrlPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String result = null;
        Uri uri = Uri.parse(url);
        if (uri != null) {
            result = uri.getPath();
            if (!TextUtils.isEmpty(result)) {
                result = result.toLowerCase(Locale.getDefault());
            }
        }
        return result;
    }
}
