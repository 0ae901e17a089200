// Stand-in for the crash SDK's upload addresses (com.bytedance.crash.upload.UploaderUrl), absent
// from the tree: the collect path of each crash type under the base address a setting gives.
package com.bytedance.crash.upload;

import com.bytedance.crash.CrashType;

import org.json.JSONObject;

import okhttp3.HttpUrl;

public class UploaderUrl {
    /** Base address of the crash collector (scheme, host, port); no uploads while unset. */
    public static volatile String sBaseUrl;

    public static String getUrlByCrashTypeAndHeader(CrashType type, JSONObject header) {
        HttpUrl base = sBaseUrl == null ? null : HttpUrl.parse(sBaseUrl);
        if (base == null) {
            return null;
        }
        return base.newBuilder()
                .encodedPath("/monitor/collect/c/" + type.getName())
                .addQueryParameter("aid", header.optString("aid"))
                .addQueryParameter("os", header.optString("os"))
                .addQueryParameter("device_model", header.optString("device_model"))
                .build().toString();
    }
}
