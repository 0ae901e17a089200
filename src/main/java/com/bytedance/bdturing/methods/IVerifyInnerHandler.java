/*
 * Declares the native actions that JsBridgeModule dispatches on the main thread, one per page
 * function name. getSettings and getSdkInfo receive the parsed call itself, so an implementation
 * can answer the page through JsCallParser.response.
 */
package com.bytedance.bdturing.methods;

import com.bytedance.bdturing.BdTuringCallback;

import org.json.JSONObject;

/**
 * What the verification page asks of the native side through the JS bridge.
 */
public interface IVerifyInnerHandler {
    void onSetDialogSize(int width, int height, boolean fullscreen);

    void onSetDialogSizeV2(int width, int height, boolean fullscreen);

    void onVerify(String s, BdTuringCallback callback);

    void onVerifyResult(int code, String msg, String error, String token, String mobile, String decision, JSONObject query);

    void clearDialogResource();

    void getSettings(JsCallParser jsCallParser);

    void getSdkInfo(JsCallParser jsCallParser);

    void uploadSmarterData();
}
