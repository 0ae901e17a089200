/*
 * Lists the calls the login flow makes on the screen hosting it. The screen shows agreement,
 * device-limit and pending-deletion dialogs and returns the user's answer through the matching
 * one-method callback. It also shows failure messages, toggles loading state and handles
 * navigation.
 */
package com.bytedance.trae.login.flow;

import com.bytedance.trae.login.traeauth.ListDevicesResult;

import java.util.Map;

public interface MainlandLoginHost {
    void showAgreement(LoginMethod method, AgreementCallback callback);

    void showDeviceLimit(LoginMethod method, ListDevicesResult devices, Map<String, ? extends Object> contextData,
            DeviceLimitCallback callback);

    void showDeletionPending(LoginMethod method, String account, DeletionPendingCallback callback);

    void showLoginMessage(FailurePresentation presentation, String detailMessage);

    void setLoginLoading(boolean loading);

    void navigateAfterLogin();

    void openVerificationCode(String phoneNumber, long resendAvailableAtElapsedRealtimeMs, boolean codeSent);

    void openDouyinPhoneBinding(String binding);

    void closeLogin();

    void openEnterpriseLogin();

    void openBytecloud(String url);

    /**
     * Each callback gets a single boolean carrying the user's answer to the dialog that the
     * matching show method opened.
     */
    interface AgreementCallback {
        void onResult(boolean accepted);
    }

    interface DeviceLimitCallback {
        void onResult(boolean confirmed);
    }

    interface DeletionPendingCallback {
        void onResult(boolean confirmed);
    }
}
