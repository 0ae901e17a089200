/*
 * Gives each thread its own value, built by the stored supplier on that thread's first get.
 */
package androidx.emoji2.text.flatbuffer;

import java.util.function.Supplier;

public final class SupplierThreadLocal<T> extends ThreadLocal<T> {

    public final Supplier<T> initialValueSupplier;

    public SupplierThreadLocal(Supplier<T> initialValueSupplier) {
        this.initialValueSupplier = initialValueSupplier;
    }

    @Override
    protected T initialValue() {
        // Runs again after remove, so one thread may call the supplier more than once.
        return initialValueSupplier.get();
    }
}
