// Stand-in for the account (passport) SDK's extra configuration: the host's "ensure" reporter.
package com.ss.android;

import com.bytedance.sdk.account.utils.IEnsureManager;

public interface TTAccountExtraConfig {
    default IEnsureManager getEnsureManager() {
        return null;
    }
}
