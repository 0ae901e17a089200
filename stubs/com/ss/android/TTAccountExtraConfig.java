// Stand-in for the account (passport) SDK's extra configuration: the host's "ensure" reporter.
package com.ss.android;

import com.bytedance.sdk.account.utils.IEnsureManager;

public interface TTAccountExtraConfig {
    default IEnsureManager getEnsureManager() {
        return null;
    }

    /** Whether the host's start has finished (a host that does not say counts as finished). */
    default boolean hasBootFinish() {
        return true;
    }
}
