/*
 * Decides whether a process's memory-mapping count is close to the kernel limit, reading the limit
 * from /proc on every call.
 */
package com.bytedance.crash.dumper;

import com.bytedance.crash.util.FileSystemUtils;

import java.io.File;

/**
 * Process limits read from /proc.
 */
public class ProcInfo {

    private static final long DEFAULT_MAX_MAP_COUNT = 65530;

    /**
     * A process whose mapping count reaches nine tenths of the kernel's per-process limit
     * (vm.max_map_count) is leaking mappings: further mmap calls are about to fail.
     */
    public static boolean isVmaCountLeak(long vmaCount) {
        // With the default limit of 65530, the threshold is 65530 × 9 / 10 = 58977 in long
        // division, so a count of 58977 or more counts as a leak.
        return vmaCount >= getMaxMapCount() * 9 / 10;
    }

    private static long getMaxMapCount() {
        String text = FileSystemUtils.readUtf8File(new File("/proc/sys/vm/max_map_count"));
        try {
            // A missing or unparsable file falls back to 65530. trim removes the trailing newline
            // of the proc file.
            return text == null ? DEFAULT_MAX_MAP_COUNT : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_MAX_MAP_COUNT;
        }
    }
}
