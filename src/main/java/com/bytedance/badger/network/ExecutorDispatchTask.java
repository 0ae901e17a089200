package com.bytedance.badger.network;

/**
 * Hands runnable to executor.execute only when this task itself runs.
 */
final class ExecutorDispatchTask implements Runnable {
    final NamedThreadPool executor;
    final Runnable runnable;

    ExecutorDispatchTask(NamedThreadPool namedThreadPool, Runnable runnable) {
        this.executor = namedThreadPool;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.executor.execute(this.runnable);
    }
}
