/*
 * Hosts the verification page with JavaScript enabled and turns WebView load events into listener
 * calls. Every resource error is reported. An error on the main frame marks the load as failed and
 * is also reported as a page failure. A finished load counts as success only if no main-frame
 * error came before it. The view can also animate its layout size between two sizes when the
 * orientation changes.
 */
package com.bytedance.bdturing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView that shows the verification page and reports whether its main page loaded.
 */
public class VerifyWebView extends WebView {

    public VerifyWebView(Context context) {
        super(context);
    }

    public VerifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before loading the page, because it replaces any WebViewClient set earlier. The
     * failure flag lives in the new client, so each init starts with a fresh flag.
     */
    public void init(final VerifyWebViewListener listener) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            // Set by the first main-frame error and never reset by this client, so no later
            // onPageFinished of the same client reports success.
            private boolean failed;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    listener.onLoadPageSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                listener.onReceivedError(error.getErrorCode(), request.getUrl().toString(), String.valueOf(error.getDescription()));
                if (request.isForMainFrame()) {
                    failed = true;
                    listener.onLoadPageFail(error.getErrorCode(), request.getUrl().toString());
                }
            }
        });
    }

    /** Resizes from the old size to the new one over 300 ms. */
    public void startOrientationChangeAnimation(final int width, final int height, final int fromWidth, final int fromHeight) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            ViewGroup.LayoutParams params = getLayoutParams();
            // Linear interpolation between the two sizes, for example from 400 to 800 at fraction
            // 0.25 gives 400 + 400 × 0.25 = 500.
            params.width = Math.round(fromWidth + (width - fromWidth) * fraction);
            params.height = Math.round(fromHeight + (height - fromHeight) * fraction);
            setLayoutParams(params);
        });
        setVisibility(View.VISIBLE);
        animator.start();
    }
}
