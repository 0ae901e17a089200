// Stand-in for the maker's retrofit fork: a request that runs when executed, or on a thread of its
// own when enqueued; once cancelled, an enqueued call reports nothing.
package com.bytedance.retrofit2;

public interface Call<T> {
    SsResponse<T> execute() throws Exception;

    default boolean isCanceled() {
        return false;
    }

    default void cancel() {
    }

    default void enqueue(Callback<T> callback) {
        new Thread(() -> {
            SsResponse<T> response;
            try {
                response = execute();
            } catch (Throwable throwable) {
                if (!isCanceled()) callback.onFailure(this, throwable);
                return;
            }
            if (!isCanceled()) callback.onResponse(this, response);
        }, "retrofit-enqueue").start();
    }
}
