/*
 * Four-method contract the screen implements: a state query, dismissal, resource release and
 * cancellation on conflict with a code.
 */
package com.bytedance.bdturing;

/**
 * The verification screen as the risk-control service sees it while a request is shown.
 */
public interface TuringVerifyInterface {
    boolean isShowing();

    void dismiss();

    void clearResource();

    void cancelByConflict(int code);
}
