// Stand-in for the account (passport) SDK's request callback.
package com.bytedance.sdk.account.api.call;

public abstract class AbsApiCall<T extends BaseApiResponse> {
    public abstract void onResponse(T response);
}
