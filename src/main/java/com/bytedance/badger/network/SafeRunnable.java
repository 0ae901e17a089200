/*
 * Runs a Kotlin function and hands any Throwable to an optional error handler; with a null handler
 * the failure is dropped, so run never throws.
 */
package com.bytedance.badger.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class SafeRunnable implements Runnable {
    final Function0 action;
    final Function1 errorHandler;

    SafeRunnable(Function0 function, Function1 function2) {
        this.action = function;
        this.errorHandler = function2;
    }

    @Override
    public final void run() {
        try {
            this.action.invoke();
        } catch (Throwable th) {
            if (this.errorHandler != null) {
                this.errorHandler.invoke(th);
            }
        }
    }
}
