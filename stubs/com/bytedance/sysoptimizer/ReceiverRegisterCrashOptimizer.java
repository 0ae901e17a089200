// Stand-in for the system-optimizer SDK's receiver-registration fix (com.bytedance.sysoptimizer): the vendor
// ROM fix is off here, so registration takes the platform's own path.
package com.bytedance.sysoptimizer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverRegisterCrashOptimizer {

    public interface ReceiverRegisterHandler {
        boolean needHookFilter(IntentFilter filter);
    }

    public static boolean fixedOpen() {
        return false;
    }

    public static void doHWReceiverFix() {
    }

    public static boolean doRegisterHandler() {
        return false;
    }

    public static ReceiverRegisterHandler getReceiverRegisterHandler() {
        return null;
    }

    /** The fix's own registration path, which is off: nothing is registered. */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return null;
    }
}
