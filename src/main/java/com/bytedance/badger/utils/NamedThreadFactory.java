/*
 * ThreadFactory that names threads prefix-1, prefix-2 and so on. The atomic counter keeps the
 * numbers unique when threads are created concurrently.
 */
package com.bytedance.badger.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);
    private final String prefix;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + "-" + counter.getAndIncrement());
    }
}
