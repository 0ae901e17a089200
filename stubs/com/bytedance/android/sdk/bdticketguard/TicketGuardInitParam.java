// Stand-in for the maker's ticket-guard SDK init parameter: what the host hands the SDK (context, network, logger, monitor).
package com.bytedance.android.sdk.bdticketguard;

import android.content.Context;

public interface TicketGuardInitParam {
    Context getApplicationContext();

    INetwork getNetwork();

    default ILogger getLogger() {
        return null;
    }

    default IMonitor getMonitor() {
        return null;
    }
}
