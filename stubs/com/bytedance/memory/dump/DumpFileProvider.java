// Stands in for the memory SDK's dump file store: the id of this run's dump.
package com.bytedance.memory.dump;

import java.util.UUID;

public class DumpFileProvider {
    private static final DumpFileProvider instance = new DumpFileProvider();
    private final String uuid = UUID.randomUUID().toString();

    public static DumpFileProvider getInstance() {
        return instance;
    }

    public String getUuidString() {
        return uuid;
    }
}
