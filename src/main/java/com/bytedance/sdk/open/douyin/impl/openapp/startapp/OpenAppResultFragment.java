/*
 * Keeps a callback per request code for activities started from this fragment and hands each
 * result back once. setRetainInstance keeps the instance and its map across configuration changes
 * of the host activity. A result is looked up by its code and removed, so a second result with the
 * same code finds nothing. onDestroy drops every callback still waiting.
 */
package com.bytedance.sdk.open.douyin.impl.openapp.startapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.tt.OpenConfig;

import java.util.HashMap;

/**
 * for request result
 */

public class OpenAppResultFragment extends Fragment {

    public static final String FRAGMENT_TAG = "OpenAppResultFragment";
    private final HashMap<Integer, OpenAppResultCallback> callbacks = new HashMap<>();

    private void removeFragment() {
        if (getFragmentManager() != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            LogUtils.d(FRAGMENT_TAG, "removeFragment");
        }
    }

    public void startForResult(Intent intent, int requestCode, OpenAppResultCallback callback) {
        // The callback is registered before the launch so that the result can find it. A repeated
        // request code replaces the earlier callback.
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenAppResultCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            // Falls back to the fragment's own context when it is no longer attached to an
            // activity.
            Context hostContext = getActivity() == null ? getContext() : getActivity();
            callback.onResult(hostContext, requestCode, resultCode, data);
        }
        // in mode 1 the fragment is removed once no request is pending
        if (callbacks.size() == 0 && OpenConfig.getInstance().hostCallbackMode == 1) {
            removeFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(FRAGMENT_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Results arriving after this point find no callback, so their requests are never resolved
        // here.
        callbacks.clear();
        LogUtils.d(FRAGMENT_TAG, "onDestroy");
    }

}
