/*
 * Two outcome methods, each receiving a numeric code and a JSON object with the details.
 */
package com.bytedance.bdturing;

import org.json.JSONObject;

/**
 * The caller's answer for one verification: success with the verified token and mobile, or a
 * failure code.
 */
public interface BdTuringCallback {
    void onSuccess(int code, JSONObject result);

    void onFail(int code, JSONObject result);
}
