// Stands in for the memory SDK's entry point: keeps the configuration it was started with.
package com.bytedance.memory.api;

import com.bytedance.memory.model.MemoryWidgetConfig;

public class MemoryApi {
    private static final MemoryApi instance = new MemoryApi();
    private volatile MemoryWidgetConfig config = new MemoryWidgetConfig(null);

    public static MemoryApi getInstance() {
        return instance;
    }

    public void init(MemoryWidgetConfig config) {
        this.config = config;
    }

    public MemoryWidgetConfig getMemoryWidgetConfig() {
        return config;
    }
}
