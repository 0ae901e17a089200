/*
 * Runs token beats one at a time on a single background thread and reports each outcome to the
 * given callback on that thread. A beat snapshots the current token, posts the scene with common
 * parameters, and fills an UpdateTokenResponse from the answer's body, status and headers. Any
 * exception becomes a failure instead. updateRequestInfo overwrites the same snapshot, so the
 * closing log compares the current token against whichever token was recorded last.
 */
package com.bytedance.sdk.account.job;

import android.text.TextUtils;

import com.bytedance.sdk.account.api.response.UpdateTokenResponse;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.utils.NetworkUtils;
import com.ss.android.TTHeader;
import com.ss.android.TTResponse;
import com.ss.android.account.TTAccountInit;
import com.ss.android.token.TTTokenManager;
import com.ss.android.token.TokenConstants;
import com.ss.android.token.refresh.TokenBeatSingleFlightCoordinator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The token beat: posts the scene to the passport's beat path off the caller's thread. The new
 * token comes back in the answer's headers, which the network layer hands to the token manager.
 */
public class UpdateTokenJob {
    private static final String TAG = "UpdateTokenJob";
    /**
     * A single thread keeps beats in submission order, and callbacks never run on the caller's
     * thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The token the beat in flight was sent with. */
    private static volatile String sRequestToken = "";

    /** A beat sent again (with fresh token headers) now carries the current token. */
    public static void updateRequestInfo() {
        sRequestToken = TTTokenManager.getXTTToken();
        AccountLog.i(TAG, "updateRequestInfo, beat retried with the current token");
    }

    public static void updateToken(final String scene, final TokenBeatSingleFlightCoordinator.RefreshCallback callback) {
        EXECUTOR.execute(() -> {
            sRequestToken = TTTokenManager.getXTTToken();
            UpdateTokenResponse response = new UpdateTokenResponse();
            try {
                String url = TokenConstants.SCHEME + TTAccountInit.getConfig().host() + TokenConstants.BEAT_URL;
                TTResponse answer = NetworkUtils.executePostWithCommonParams(Integer.MAX_VALUE, url,
                        Collections.singletonMap(TokenConstants.SCENE_KEY, scene), new ArrayList<TTHeader>(), 0);
                // An empty body parses as an empty object, so a bodiless answer fails the message
                // check instead of throwing.
                JSONObject json = new JSONObject(TextUtils.isEmpty(answer.getBody()) ? "{}" : answer.getBody());
                JSONObject data = json.optJSONObject("data");
                response.result = json;
                // Both checks must hold: a successful HTTP answer whose JSON message is not
                // exactly "success" still counts as a failure.
                response.success = answer.isSuccessful() && "success".equals(json.optString("message"));
                // Header names are matched ignoring case; if the log id header repeats, the last
                // one wins.
                for (TTHeader header : answer.getHeaders()) {
                    if ("x-tt-logid".equalsIgnoreCase(header.getName())) {
                        response.logId = header.getValue();
                    }
                }
                if (!response.success) {
                    // The code prefers the error-code field inside data and otherwise falls back
                    // to the HTTP status. For example, status 401 with no data, or with data
                    // lacking the field, gives 401.
                    response.error = data == null ? answer.getStatus() : data.optInt(TokenConstants.ERROR_CODE, answer.getStatus());
                    // The null fallbacks leave the error name and message null when data lacks
                    // them.
                    response.errorName = data == null ? null : data.optString("name", null);
                    response.errorMsg = data == null ? null : data.optString(TokenConstants.ERROR_MSG, null);
                }
            } catch (Exception e) {
                AccountLog.e(TAG, "updateToken error, scene: " + scene, e);
                response.success = false;
                response.error = -1;
                response.errorMsg = e.getMessage();
            }
            AccountLog.i(TAG, "updateToken, scene: " + scene + ", success: " + response.success
                    + ", token changed: " + !sRequestToken.equals(TTTokenManager.getXTTToken()));
            // The callback runs on the executor thread, and a failure passes the same code inside
            // the response and as a separate argument.
            if (response.success) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response, response.error);
            }
        });
    }
}
