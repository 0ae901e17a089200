package com.bytedance.badger.collect.impl.abs;

public abstract class Singleton<T> {

    private volatile T mInstance;

    /**
     * Retrieve the singleton instance, creating it if necessary.
     */
    public final T get(Object... args) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and args only
        // matter for the first non-null create.
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create(args);
                }
            }
        }
        return mInstance;
    }

    /**
     * Override this method to create the singleton instance.
     */
    protected abstract T create(Object... args);
}
