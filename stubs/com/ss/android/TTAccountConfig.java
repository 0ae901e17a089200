// Stand-in for the account (passport) SDK's configuration: the app's context, the passport host's base URL,
// and the optional host hooks (monitor, external depend, captcha, request-tag header) the SDK reads; the ones a host leaves out are null.
package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.monitor.api.IAccountMonitor;
import com.ss.android.account.AccountExternalDepend;
import com.ss.android.account.RequestTagHeaderProvider;
import com.ss.android.account.dbtring.IBdTruing;

public interface TTAccountConfig {
    Context getApplicationContext();

    /** Base URL of the passport host, ending with "/". */
    String host();

    default IAccountMonitor getMonitor() {
        return null;
    }

    default AccountExternalDepend getExternalDepend() {
        return null;
    }

    default IBdTruing getIBdTruing() {
        return null;
    }

    default RequestTagHeaderProvider getRequestTagHeaderProvider() {
        return null;
    }

    /** Whether the host runs against a local test environment. */
    default boolean isLocalTest() {
        return false;
    }
}
