/*
 * Parses each message on the thread that calls callMethod, and a parse failure is only logged. A
 * parsed call is posted to the main looper, where its func name selects an IVerifyInnerHandler
 * method and its params supply the arguments. Script from the native side reaches the page through
 * callJsCode, also on the main thread. clearJsBridgeResources detaches the bridge from the
 * WebView.
 */
package com.bytedance.bdturing.methods;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.bdturing.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS bridge between the verification page and the native screen: the page calls
 * bdturing_bridge.callMethod(message) and each call is run on the main thread by the handler.
 */
public class JsBridgeModule {
    private static final String TAG = "JsBridgeModule";
    static final String BRIDGE_NAME = "bdturing_bridge";

    private final IVerifyInnerHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;

    public JsBridgeModule(IVerifyInnerHandler handler, WebView webView) {
        mHandler = handler;
        mWebView = webView;
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * WebView invokes JavaScript interface methods on its own background thread, not the main
     * thread, which is why the call is posted rather than run here.
     */
    @JavascriptInterface
    public void callMethod(String message) {
        final JsCallParser call;
        try {
            call = new JsCallParser(this, message);
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad call " + message);
            return;
        }
        // Posting keeps every handler method on the main thread, in the order the page made its
        // calls.
        mMainHandler.post(() -> dispatch(call));
    }

    private void dispatch(JsCallParser call) {
        JSONObject params = call.getParams();
        switch (call.getFunc()) {
            case "bytedcert.dialogSize":
                // optInt and optBoolean give 0 and false for missing or non-numeric keys, so a
                // call without params asks for a 0×0 size that is not fullscreen.
                mHandler.onSetDialogSize(params.optInt("width"), params.optInt("height"), params.optBoolean("fullscreen"));
                break;
            case "bytedcert.dialogSizeV2":
                mHandler.onSetDialogSizeV2(params.optInt("width"), params.optInt("height"), params.optBoolean("fullscreen"));
                break;
            case "bytedcert.verifyResult":
                // A missing code becomes -1 rather than 0, missing strings become empty strings,
                // and a missing query becomes null.
                mHandler.onVerifyResult(params.optInt("code", -1), params.optString("message"), params.optString("error"),
                        params.optString("token"), params.optString("mobile"), params.optString("decision"), params.optJSONObject("query"));
                break;
            case "bytedcert.closeDialog":
                mHandler.clearDialogResource();
                break;
            case "bytedcert.getSettings":
                mHandler.getSettings(call);
                break;
            case "bytedcert.getSdkInfo":
                mHandler.getSdkInfo(call);
                break;
            case "bytedcert.uploadSmarterData":
                mHandler.uploadSmarterData();
                break;
            default:
                LogUtil.w(TAG, "no native method " + call.getFunc());
        }
    }

    public void callJsCode(final String jsCode) {
        // The field is read once, so a concurrent clear cannot null it between the check and the
        // post. A script already posted still loads after the bridge is cleared.
        final WebView webView = mWebView;
        if (webView != null) {
            mMainHandler.post(() -> webView.loadUrl(jsCode));
        }
    }

    public void clearJsBridgeResources() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(BRIDGE_NAME);
            // After this, callJsCode does nothing. Calls already posted still dispatch to the
            // handler, which does not use the WebView field.
            mWebView = null;
        }
    }
}
