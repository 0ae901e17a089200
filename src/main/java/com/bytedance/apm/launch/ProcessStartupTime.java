/*
 * Computes how long a process has existed, in clock ticks, by subtracting the start time in
 * /proc/<pid>/stat from the ticks since boot.
 */
package com.bytedance.apm.launch;

import android.os.SystemClock;

import com.bytedance.apm.util.CommonMonitorUtil;
import com.bytedance.monitor.util.IoUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessStartupTime {

    public static long getProcessStartupTimeInJiffies(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
            final String statLine = reader.readLine();
            if (null == statLine)
                return -1;
            final String[] tokens = statLine.split(" ");
            final long jiffiesSincePowerOn = Long.parseLong(tokens[21]);
            // Example: 50,000 ms elapsed at 100 ticks per second gives 5,000 ticks; a start of
            // 4,200 yields 800 ticks, about 8 s.
            final long jiffiesSinceOwnBoot = SystemClock.elapsedRealtime() * CommonMonitorUtil.getScClkTck(100L) / 1000L;
            final long jiffiesSinceOwnBootTime = jiffiesSinceOwnBoot - jiffiesSincePowerOn;
            return jiffiesSinceOwnBootTime;
        } catch (IOException | NumberFormatException e) {
            // unreadable or malformed stat file: fall through to -1
        } finally {
            IoUtil.safeClose(reader);
        }

        // Returns -1 for an empty, unreadable or unparsable stat file.
        return -1;
    }
}
