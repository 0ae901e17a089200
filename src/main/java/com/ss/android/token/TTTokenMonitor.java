/*
 * Forwards token events and unreachable-path reports to AccountMonitor; onEvent and onTokenEvent
 * send identically. The two monitor helpers build a JSON payload in which every token appears only
 * masked by TokenFactory.getMixVal.
 */
package com.ss.android.token;

import com.bytedance.sdk.account.monitor.AccountMonitor;

import org.json.JSONObject;

import java.util.Map;

/**
 * The token SDK's monitor events, sent through the account monitor.
 */
public class TTTokenMonitor {

    public static void onEvent(String eventName, JSONObject params) {
        AccountMonitor.onEvent(eventName, params);
    }

    public static void onTokenEvent(String eventName, JSONObject params) {
        AccountMonitor.onEvent(eventName, params);
    }

    public static void ensureNotReachHere(Throwable throwable, String msg, Map<String, String> extraInfo) {
        AccountMonitor.ensureNotReachHere(throwable, msg, extraInfo);
    }

    public static void monitorTokenEncryptCompensate(String token, String tokenEncrypted) {
        try {
            JSONObject params = new JSONObject();
            // JSON errors are swallowed, so reporting never throws into the caller. For example,
            // token "abcdef" is reported as "ab***ef(6)".
            params.put("token", TokenFactory.getMixVal(token));
            params.put("token_encrypted", TokenFactory.getMixVal(tokenEncrypted));
            onTokenEvent("passport_token_encrypt_compensate", params);
        } catch (Exception ignored) {
        }
    }

    public static void monitorUserMixed(String path, String logid, boolean enableNewAlgo, boolean responseChanged,
                                        boolean currentChanged, String currentToken, String lastToken, String headerToken) {
        try {
            JSONObject params = new JSONObject();
            params.put("path", path);
            params.put("logid", logid);
            // Booleans go as 1 or 0; for example, responseChanged true sends response_changed 1.
            params.put("enable_new_algo", enableNewAlgo ? 1 : 0);
            params.put("response_changed", responseChanged ? 1 : 0);
            params.put("current_changed", currentChanged ? 1 : 0);
            params.put("current_token", TokenFactory.getMixVal(currentToken));
            params.put("last_token", TokenFactory.getMixVal(lastToken));
            params.put("header_token", TokenFactory.getMixVal(headerToken));
            onTokenEvent("passport_token_user_mixed", params);
        } catch (Exception ignored) {
        }
    }
}
