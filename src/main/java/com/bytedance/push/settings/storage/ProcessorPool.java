/*
 * A static registry that any thread can read through a concurrent map. A null method name returns
 * null before the lookup, because ConcurrentHashMap rejects null keys.
 */
package com.bytedance.push.settings.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The processors of the provider's call(), by method name.
 */
class ProcessorPool {
    private static final Map<String, Processor> sProcessors = new ConcurrentHashMap<>();

    static Processor get(String method) {
        return method == null ? null : sProcessors.get(method);
    }
}
