// Stand-in for the account (passport) SDK's request callback: cancelled, it is no longer answered.
package com.bytedance.sdk.account.api.call;

public abstract class AbsApiCall<T extends BaseApiResponse> {
    private volatile boolean cancelled;

    public abstract void onResponse(T response);

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
