/*
 * Repeats a chain step on a shared handler from ExecutorManager until it gets a 200 response or
 * runs out of retries, while the calling thread blocks. handle creates a RetryCallback, posts the
 * first attempt and waits on the callback's monitor. Each attempt runs the rest of the chain, and
 * each failure schedules another attempt with a longer delay. The last response, or a failed
 * response for the last exception, is stored under the monitor with completed set and notify
 * called, which releases the waiting caller.
 */
package com.bytedance.badger.collect.impl.network.impl;

import android.os.Handler;

import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.interfaces.IChainHandler;
import com.bytedance.badger.collect.impl.utils.ExecutorManager;
import com.bytedance.badger.collect.impl.utils.KLog;

public class RetryHandler implements IChainHandler {

    private final Handler retryHandler = ExecutorManager.getInstance().getHandler();
    /**
     * Allows up to three retries after the first attempt, so the chain is called at most four
     * times.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private class RetryCallback {
        private final IChainHandler.IChain chain;
        private final TTRequest request;
        private TTResponse finalResponse = null;
        /**
         * Changed only inside runnables posted to retryHandler.
         */
        private int retryCount = 0;
        private boolean completed = false;

        RetryCallback(IChainHandler.IChain chain, TTRequest request) {
            this.chain = chain;
            this.request = request;
        }

        public synchronized boolean isCompleted() {
            return completed;
        }

        public synchronized TTResponse getFinalResponse() {
            return finalResponse;
        }

        public void retry() {
            retryHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TTResponse response = chain.process(request);
                        // A null response or a status other than 200 is retried while fewer than
                        // three retries have happened. The count checked is the value before this
                        // retry increments it.
                        if (shouldRetry(response, retryCount)) {
                            KLog.d("[network] ", "RetryHandler: 正在尝试第 " + (retryCount + 1) + " 次请求");
                            retryCount++;
                            long delay = getRetryDelay(retryCount);
                            KLog.d("[network] ", "RetryHandler: 请求失败，延时 " + delay + " 毫秒后重试");
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retry();
                                }
                            }, delay);
                        } else {
                            KLog.d("[network] ", "RetryHandler: 请求失败，且达到上限次数: " + retryCount);
                            // Publishing under the monitor pairs with the wait loop in handle, so
                            // the waiter sees completed and finalResponse together.
                            synchronized (RetryCallback.this) {
                                finalResponse = response;
                                completed = true;
                                RetryCallback.this.notify();
                            }
                        }
                    } catch (Exception e) {
                        KLog.d("[network] ", "RetryHandler: 异常发生 - " + e.getMessage());
                        // Exceptions use the same limit as failed responses but bypass
                        // shouldRetry. After the third retry, the exception becomes the final
                        // failed response.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            long delay = getRetryDelay(retryCount);
                            KLog.d("[network] ", "RetryHandler: 异常，延时 " + delay + " 毫秒后重试");
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retry();
                                }
                            }, delay);
                        } else {
                            synchronized (RetryCallback.this) {
                                finalResponse = TTResponse.failed(e);
                                completed = true;
                                RetryCallback.this.notify();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldRetry(TTResponse response, int retryCount) {
        KLog.w("[network] ", "RetryHandler# request failed, need retry...... ");
        return (response == null || response.getStatusCode() != 200)
                && retryCount < MAX_RETRY_COUNT;
    }

    @Override
    public long getRetryDelay(int retryCount) {
        // The delay doubles with each retry: counts 1, 2 and 3 give 2000, 4000 and 8000 ms. A
        // request that keeps failing therefore waits about 14 seconds in total.
        double basePower = (double) retryCount;
        long baseDelay = 1000L;
        return (long) Math.pow(2, basePower) * baseDelay;
    }

    @Override
    public TTResponse handle(IChainHandler.IChain chain) throws Exception {
        TTRequest request = chain.getRequest();
        RetryCallback callback = new RetryCallback(chain, request);
        callback.retry();

        synchronized (callback) {
            // Looping on completed guards against spurious wakeups. It also covers a notify that
            // arrives before wait starts, since completed is already true then.
            while (!callback.isCompleted()) {
                callback.wait();
            }
        }

        return callback.getFinalResponse();
    }
}
