/*
 * Receives the verification page's load outcome from the WebViewClient that VerifyWebView.init
 * installs.
 */
package com.bytedance.bdturing;

public interface VerifyWebViewListener {
    void onLoadPageSuccess();

    void onLoadPageFail(int errorCode, String url);

    void onReceivedError(int code, String failingUrl, String description);
}
