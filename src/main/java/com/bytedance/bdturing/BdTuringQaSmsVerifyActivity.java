/*
 * Hosts the web verification page (the H5 side) for the risk-control request currently held by
 * RiskControlService, and reports the outcome to that service's BdTuringCallback. onCreate reads
 * the request, then builds the views, starts the spinner, creates the JS bridge and loads the
 * request URL, in that order. The page then drives the screen through mVerifyHandler: it reports
 * the size it needs, asks for settings or data, and finally delivers a result. Orientation changes
 * are pushed back to the page. The callback is completed at most once, because each path nulls it
 * after use. onDestroy either tells a loaded page to close and delays cleanup, or clears
 * everything at once.
 */
package com.bytedance.bdturing;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bytedance.bdturing.methods.IVerifyInnerHandler;
import com.bytedance.bdturing.methods.JsBridgeModule;
import com.bytedance.bdturing.methods.JsCallParser;
import com.bytedance.bdturing.methods.VerifyDialogHandler;
import com.bytedance.bdturing.setting.SettingsManager;
import com.bytedance.bdturing.utils.JsonUtils;
import com.bytedance.bdturing.utils.UtilsKt;
import com.bytedance.bdturing.verify.RiskControlService;
import com.bytedance.bdturing.verify.request.AbstractRequest;
import com.bytedance.bdturing.verify.request.SmarterVerifyRequest;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TuringVerifyInterface and binds itself to RiskControlService, so the service can
 * dismiss it, cancel it on conflict, or clear its resources.
 */
public class BdTuringQaSmsVerifyActivity extends AppCompatActivity implements TuringVerifyInterface {

    private static final String TAG = "BdTuringQaSmsVerifyActivity";

    private AbstractRequest mRequest;

    private BdTuringCallback mCallBack;
    /**
     * Wall-clock start of loading in ms. It is the base for the elapsed times in the load and
     * destroy reports, and is sent to the page as maskTime.
     */
    private long mMaskTime;                // 加载蒙板时间
    private ImageView loading;
    private VerifyWebView mWebView;
    private CardView mWebContainer;
    /**
     * Chooses the failure code in onDestroy: APP gives 6, BACK gives 5, PAGE_LOAD_FAILED gives 3,
     * and anything else gives 1. Each size report from the page resets it to APP.
     */
    private EventReport.CloseType mCloseReson = EventReport.CloseType.CLOSE_REASON_APP;
    private JsBridgeModule mJsBridge;
    private OnTouchReportListener mOnTouchReportListener = null;
    /**
     * Delay in ms (10 000) before message 1 is sent after a loaded page has been told to close.
     */
    private static final long TIME_OUT_TIME = 10 * 1000;
    /**
     * Decides in onDestroy whether to notify the page and delay cleanup, or to clean up
     * immediately.
     */
    private boolean isPageLoadSuccess = false;
    /**
     * Set once in onDestroy. It makes the close branch run a single time and stops later size
     * reports and pending layout posts.
     */
    private boolean isDismissing = false;
    /**
     * 旋转屏幕之后对画面变化进行动画处理
     */
    private boolean mIsOrientationChange = false;
    /**
     * Set when the page has delivered a verify result, so onDestroy skips asking the page to
     * close.
     */
    private boolean isColseByH5 = false;

    private int mVerifyType;


    /**
     * Passes no extras, because onCreate reads the request from RiskControlService; the request
     * must be stored there before this call.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, BdTuringQaSmsVerifyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdturing_qa_sms_verify_activity);
        // Request and callback come from shared service state. The create and orientation
        // statistics run before the null check, so they may report a null request.
        mRequest = RiskControlService.INSTANCE.getCurrentRequest();

        EventReport.verifyActivityOnCreate(TAG, mRequest);

        EventReport.statisticOrientation(UtilsKt.getCurrentOrientation(this), mRequest);
        mCallBack = RiskControlService.INSTANCE.getResultCallBack();

        if (mRequest == null) {
            // Finishing here still runs onDestroy, which performs its cleanup and release steps.
            finish();
            return;
        }
        mVerifyType = mRequest.getType();

        // Bound before any loading, so the service can reach this screen while the page is still
        // starting.
        RiskControlService.INSTANCE.bindVerifyInterface(this);
        registerComponentCallbacks(mOrientationListener);

        initView();
        startLoading();
        mMaskTime = System.currentTimeMillis();
        // Created after initView because it needs mWebView, and before loadUrl so calls from the
        // page have a handler from the start.
        mJsBridge = new JsBridgeModule(mVerifyHandler, mWebView);
        LogUtil.i(TAG, "loadUrl = " + mRequest.getUrl());
        mWebView.loadUrl(mRequest.getUrl());
    }

    /**
     * Spins the spinner around its centre at one turn per 1000 ms, repeating without end. If the
     * request disables loading, the spinner is hidden at once instead.
     */
    private void startLoading() {
        if (mRequest.getLoading()) {
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loading.startAnimation(rotateAnimation);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    private void stopLoading() {
        // Only acts when loading is enabled; otherwise startLoading already hid the spinner.
        if (mRequest.getLoading()) {
            loading.clearAnimation();
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the page load outcome. It reports result 0 on success and 1 on failure, together
     * with the ms elapsed since mMaskTime.
     */
    private VerifyWebViewListener webViewListener = new VerifyWebViewListener() {
        @Override
        public void onLoadPageSuccess() {
            isPageLoadSuccess = true;
            EventReport.turingH5LoadResult(0, System.currentTimeMillis() - mMaskTime, mRequest);
        }

        @Override
        public void onLoadPageFail(int errorCode, String url) {
            EventReport.turingH5LoadResult(1, System.currentTimeMillis() - mMaskTime, mRequest);
            isPageLoadSuccess = false;
            // Because isPageLoadSuccess is false here, onDestroy clears resources at once and
            // reports onFail(3).
            mCloseReson = EventReport.CloseType.CLOSE_REASON_PAGE_LOAD_FAILED;
            dismiss();
        }

        @Override
        public void onReceivedError(int code, String failingUrl, String description) {

        }
    };

    /**
     * Handles calls arriving from the page through the JS bridge.
     */
    private IVerifyInnerHandler mVerifyHandler = new VerifyDialogHandler() {
        @Override
        public void onSetDialogSize(int width, int height, boolean fullscreen) {
            changeDialog(width, height, fullscreen);
        }

        @Override
        public void onSetDialogSizeV2(int width, int height, boolean fullscreen) {
            changeDialogV2(width, height, fullscreen);
        }

        @Override
        public void onVerify(String s, BdTuringCallback bdTuringCallback) {

        }

        @Override
        public void onVerifyResult(int code, String msg, String error, String token, String mobile, String decision, JSONObject query) {
            // Only code 0 counts as success. Every other code goes to onFail with the same result
            // object, which holds token, mobile, decision and query.
            boolean isSuccess = (code == 0);
            LogUtil.i(TAG, "====> jsb onVerifyResult:" + code);
            EventReport.statisticVerifyResult(code, mRequest);
            if (mCallBack != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("token", token);
                    result.put("mobile", mobile);
                    result.put("decision", decision);
                    result.put("query", query);

                } catch (JSONException e) {
                    LogUtil.printException(e);
                }
                if (isSuccess) {
                    mCallBack.onSuccess(code, result);
                } else {
                    mCallBack.onFail(code, result);
                }
                // Nulled so onDestroy does not report a second outcome for the same verification.
                mCallBack = null;

            }
            isColseByH5 = true;
            dismiss();
        }

        @Override
        public void clearDialogResource() {
            LogUtil.i(TAG, "====> jsb clearDialogResource");
            clearResource();
        }

        @Override
        public void getSettings(final JsCallParser jsCallParser) {
            // Stays null when BdTuring has no config, so the page then receives a null theme.
            JSONObject theme = null;
            if (BdTuring.getInstance().getConfig() != null) {
                theme = BdTuring.getInstance().getConfig().getTheme(mVerifyType);
            }
            jsCallParser.response(1, theme);
        }

        @Override
        public void getSdkInfo(JsCallParser jsCallParser) {
            JSONObject data = new JSONObject();
            JsonUtils.putValue(data, "maskTime", mMaskTime);
            jsCallParser.response(1, data);
        }

        @Override
        public void uploadSmarterData() {
            // Pushes the request's smarter data to the page as bytedcert.verifyData, but only for
            // a SmarterVerifyRequest whose data is not null.
            if (mRequest instanceof SmarterVerifyRequest) {
                JSONObject jsonObject = ((SmarterVerifyRequest) mRequest).getSmarterData();
                if (jsonObject != null) {
                    String data = JsCallParser.parseNativeCallJs(1, "bytedcert.verifyData", "call", jsonObject, "bytedcert.verifyData");
                    callJsCode(data);
                }
            }
        }
    };

    private void initView() {
        loading = findViewById(R.id.loading);
        mWebView = findViewById(R.id.verify_webview);
        mWebContainer = findViewById(R.id.web_container);
        // A fullscreen request sizes the web view to the display metrics and shows it immediately.
        // Otherwise the web view is shown only when the page reports a size.
        if (mRequest.getFullscreen()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            mWebView.setLayoutParams(layoutParams);
            mWebView.setVisibility(View.VISIBLE);
        }
        mWebView.init(webViewListener);
        // Touch reporting is limited by the request's event limits. onTouchEvent also feeds
        // touches that reach the activity into this listener.
        mOnTouchReportListener = new OnTouchReportListener(mRequest.getEventLimits());
        mWebView.setOnTouchListener(mOnTouchReportListener);
    }

    /**
     * Treats the page's width and height as final pixel values, unlike changeDialog, which scales
     * them by density. It also counts the page as loaded and resets the close reason to APP.
     */
    private void changeDialogV2(final int webContentWidth, final int webContentHeight, final boolean forceFullScreen) {
        LogUtil.d(TAG, "changeDialogV2 webContentWidth = " + webContentWidth + ", webContentHeight = " + webContentHeight);
        isPageLoadSuccess = true;
        mCloseReson = EventReport.CloseType.CLOSE_REASON_APP;
        if (isDismissing) return;
        // Fullscreen applies if either the request or the page asks for it, and then uses the
        // available screen size instead of the page's size.
        final boolean isFullScreen = mRequest.getFullscreen() || forceFullScreen;
        int width, height;
        if (isFullScreen) {
            Point screenSize = UtilsKt.getAvailableScreenSize(this);
            width = screenSize.x;
            height = screenSize.y;
        } else {
            width = webContentWidth;
            height = webContentHeight;
        }
        final ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        // After a rotation, and only if the web view already has a positive size, it animates from
        // the current size to the new one instead of setting the size. The flag is cleared so the
        // next report is applied directly, and the spinner is left as it is on this path.
        if (mIsOrientationChange && layoutParams.width > 0 && layoutParams.height > 0) {
            mWebView.startOrientationChangeAnimation(width, height, layoutParams.width, layoutParams.height);
            mIsOrientationChange = false;
            return;
        }
        final int finalWidth = width;
        final int finalHeight = height;
        // The layout change is posted to the view's queue. isDismissing and mWebView are checked
        // again because onDestroy may run first and null the web view.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (isDismissing || mWebView == null) return;
                stopLoading();
                if (isFullScreen && mWebContainer != null) {
                    // A fullscreen view drops the card's rounded corners so it meets the screen
                    // edges.
                    mWebContainer.setRadius(0f);
                }
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                mWebView.setLayoutParams(layoutParams);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Converts the page's size from dp to px by density. For example, 300x200 at density 2.75
     * gives 825x550. Only when both values are positive is anything scaled: 300 and -1 pass
     * through unchanged as 300 and -1, so -1 (MATCH_PARENT) or -2 (WRAP_CONTENT) keep their layout
     * meaning.
     */
    private void changeDialog(final int webContentWidth, final int webContentHeight, final boolean forceFullScreen) {
        isPageLoadSuccess = true;
        mCloseReson = EventReport.CloseType.CLOSE_REASON_APP;
        if (isDismissing) return;
        final boolean isFullScreen = mRequest.getFullscreen() || forceFullScreen;
        int width, height;
        if (isFullScreen) {
            Point screenSize = UtilsKt.getAvailableScreenSize(this);
            width = screenSize.x;
            height = screenSize.y;
        } else {
            float density = UtilsKt.getDensity(this);
            if (webContentWidth > 0 && webContentHeight > 0) {
                width = Math.round(webContentWidth * density);
                height = Math.round(webContentHeight * density);
            } else {
                width = webContentWidth;
                height = webContentHeight;
            }
        }
        final ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        if (mIsOrientationChange && layoutParams.width > 0 && layoutParams.height > 0) {
            mWebView.startOrientationChangeAnimation(width, height, layoutParams.width, layoutParams.height);
            mIsOrientationChange = false;
            return;
        }
        final int finalWidth = width;
        final int finalHeight = height;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Re-checked after the post, because dismissal may have started in the meantime.
                if (isDismissing) return;
                stopLoading();
                if (isFullScreen && mWebContainer != null) {
                    mWebContainer.setRadius(0f);
                }
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                mWebView.setLayoutParams(layoutParams);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It tells the page about rotations;
     * other orientation values are ignored.
     */
    private ComponentCallbacks mOrientationListener = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            // portrait is reported to H5 as 2, landscape as 1
            int orientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
            // Only requests of type 2 forward rotations to the page.
            boolean canOrientation = mRequest.getType() == 2;
            LogUtil.d(TAG, "canOrientation: " + canOrientation);
            if (!canOrientation) {
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("orientation", orientation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = JsCallParser.parseNativeCallJs(1, "bytedcert.orientation_changing", "call", data, "bytedcert.orientation_changing");
            // Set before calling the page, so that the size report the page sends in response is
            // animated by changeDialog or changeDialogV2.
            mIsOrientationChange = true;
            callJsCode(result);
            EventReport.statisticOrientationChange(orientation, mRequest);
        }

        @Override
        public void onLowMemory() {

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnTouchReportListener != null) {
            mOnTouchReportListener.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Back first walks the web view's history. The screen closes only when settings allow
     * cancelling, and otherwise back does nothing. A close by back is reported as onFail(5).
     */
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "====>onBackPressed");
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (SettingsManager.INSTANCE.getVerifyCancellable()) {
            mCloseReson = EventReport.CloseType.CLOSE_REASON_BACK;
            super.onBackPressed();
        }
    }

    /**
     * Reports true for as long as this instance is bound, whatever the visible state.
     */
    @Override
    public boolean isShowing() {
        return true;
    }

    /**
     * Returns false before the bridge exists or after clearResource has dropped it, so later calls
     * to the page are silently skipped.
     */
    public boolean callJsCode(String jsCode) {
        if (mJsBridge == null) {
            LogUtil.e(TAG, "(mJsBridge == null) ");
            return false;
        }
        mJsBridge.callJsCode(jsCode);
        return true;
    }

    @Override
    public void dismiss() {
        // Only finishes the activity; the outcome and cleanup are handled in onDestroy.
        this.finish();
    }

    /**
     * 通知H5关闭页面
     */
    private void notifyJsToClose(String style) {
        // Sends bytedcert.goToClose to the page, with style set to the close reason's name.
        JSONObject data = new JSONObject();
        try {
            data.put("style", style);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsCode = JsCallParser.parseNativeCallJs(1,
                "bytedcert.goToClose", "call", data, "bytedcert.goToClose");
        callJsCode(jsCode);
    }


    @Override
    public synchronized void clearResource() {
        LogUtil.i(TAG, "clearResource()");
        VerifyTaskHandler.getInstance().removeMessage(1);
        if (mJsBridge == null) {
            return;
        }
        mJsBridge.clearJsBridgeResources();
        mJsBridge = null;
    }

    /**
     * 检测到风控请求同类型的事件冲突, 则默认取消验证, 并回调onFail
     */
    @Override
    public void cancelByConflict(int code) {
        // Passes the conflict code to onFail and nulls the callback, so onDestroy does not report
        // a second failure.
        if (mCallBack != null) {
            mCallBack.onFail(code, null);
            mCallBack = null;
        }
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the screen going to the background. Pending pre-draw callbacks are dispatched
        // only while the optimizer has a context, and any error they throw is ignored.
        EventReport.statisticDialogBackground(mRequest);
        // dispatch pending pre-draw callbacks while the transition crash optimizer is active
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "======>onDestroy");

        try {
            // 清除之前显示的webview
            if (mWebView != null) {
                // The runnable keeps its own reference to the web view, because the field is
                // nulled right after posting; removal from the parent happens on a later frame.
                getWindow().getDecorView().post(new Runnable() {
                    private WebView webView = mWebView;
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "remove webview");
                        if (webView == null) {
                            return;
                        }
                        ViewParent parent = webView.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup)parent).removeView(webView);
                        }
                    }
                });
                mWebView = null;
            }
            // Guards the close steps so they run once, even if dismissal was already under way.
            if (!isDismissing) {
                isDismissing = true;
                unregisterComponentCallbacks(mOrientationListener);
                // A loaded page is asked to close unless it closed itself, and its resources are
                // kept until the delayed message fires. A page that never loaded is cleared
                // immediately.
                if (isPageLoadSuccess) {
                    // 通知h5关闭页面,如果是H5自己关闭页面的话,这里就不需要通知了
                    if (!isColseByH5) {
                        notifyJsToClose(mCloseReson.getName());
                    }
                    // 设置超时,之后清除资源
                    VerifyTaskHandler.getInstance().sendMessageDelay(1, BdTuringQaSmsVerifyActivity.this, TIME_OUT_TIME);
                } else {
                    // 标记加载就失败了,立刻清除资源
                    clearResource();
                    // 上报原因
                    EventReport.statisticCloseReason(mCloseReson, mRequest);
                }
                // 告诉接入方,本次调用失败了
                if (mCallBack != null) {
                    // Reached only when no result was delivered, since onVerifyResult and
                    // cancelByConflict null the callback. The close reason picks the failure code.
                    switch (mCloseReson) {
                        case CLOSE_REASON_APP:
                            mCallBack.onFail(6, null);
                            break;
                        case CLOSE_REASON_BACK:
                            mCallBack.onFail(5, null);
                            break;
                        case CLOSE_REASON_PAGE_LOAD_FAILED:
                            mCallBack.onFail(3, null);
                            break;
                        default:
                            mCallBack.onFail(1, null);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 清除处理事件
            VerifyTaskHandler.getInstance().sendMessage(3, null);
            mCallBack = null;
            RiskControlService.INSTANCE.release();

            // 非法请求导致mRequest 为空
            EventReport.turingVerifyActivityOnDestroy(System.currentTimeMillis() - mMaskTime, TAG, mRequest);
            mRequest = null;
        }
    }

    @Override
    public void finish() {
        // Removes the exit animation so the screen closes without a transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

}
