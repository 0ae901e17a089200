/*
 * Gets the IBdTruing implementation from the account config, initializes it with the application
 * context unless it reports forceDisable, and returns it.
 */
package com.ss.android.account;

import com.bytedance.sdk.account.log.AccountLog;
import com.ss.android.account.dbtring.IBdTruing;

public class BdTruingInitHelper {

    public static IBdTruing iBdTruingInit() {
        IBdTruing bdTruing = TTAccountInit.getConfig().getIBdTruing();
        if (bdTruing == null) {
            throw new RuntimeException("please provide IBdTruing implementation");
        }
        // A force-disabled instance is returned uninitialized with a warning; a missing
        // implementation or a failed init throws instead.
        if (!bdTruing.forceDisable()) {
            if (!bdTruing.init(TTAccountInit.getConfig().getApplicationContext())) {
                throw new RuntimeException("please implement IBdTruing interface correctly");
            }
        } else {
            AccountLog.w("BdTruingInitHelper", "force disable IBdTruing is not recommend");
        }
        return bdTruing;
    }
}
