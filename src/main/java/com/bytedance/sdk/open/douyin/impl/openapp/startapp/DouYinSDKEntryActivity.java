/*
 * Hands an incoming intent to the Douyin open API and closes at once, acting only as a return
 * point for responses. onCreate parses the launching intent with this activity as the event
 * handler, and responses from onResp go to the OpenAppManager singleton to be matched with the
 * request that launched the host app. Requests and error intents are ignored. onStop is routed
 * through a static hook that stops the activity first and then forces a pre-draw pass.
 */
package com.bytedance.sdk.open.douyin.impl.openapp.startapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

public class DouYinSDKEntryActivity extends Activity implements IApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The factory may return null; the intent is then not parsed, but the activity still
         // finishes.
         DouYinOpenApi douYinOpenApi = com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.create(this);
        if (douYinOpenApi != null ){
            douYinOpenApi.handleIntent(getIntent(), this);
        }
        //关闭Activity
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //处理宿主跳转的onResp返回
        OpenAppManager.getInstance().handleResp(this, resp);
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    // Runs the original onStop, then dispatches pending pre-draw listeners
    @Insert(value = "onStop", mayCreateSuper = true)
    @TargetClass(value = "android.app.Activity", scope = Scope.LEAF)
    public static void enterTransitionOnStop(DouYinSDKEntryActivity activity) {
        // The framework's onStop has to run before the pre-draw dispatch, and superOnStop is the
        // only path to it from this static method.
        activity.superOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                // The dispatch runs only while the optimizer holds a context, and any throwable it
                // raises is swallowed so that stopping never fails.
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable t){}
        }
    }

    public void superOnStop() {
        super.onStop();
    }

    @Override
    protected void onStop() {
        // The method must not also call super.onStop(), because the hook already runs it through
        // superOnStop and it would then run twice.
        enterTransitionOnStop(this);
    }

}
