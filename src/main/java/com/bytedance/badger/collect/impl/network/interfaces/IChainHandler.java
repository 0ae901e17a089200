/*
 * A handler reads the request from the chain and calls process to hand it on, returning that
 * response or its own. The defaults give no retry and no delay; both receive the current retry
 * count.
 */
package com.bytedance.badger.collect.impl.network.interfaces;

import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;

/**
 * One step of the request chain; it passes the request on through the chain it is given.
 */
public interface IChainHandler {
    TTResponse handle(IChain chain) throws Exception;

    /** Whether a handler that retries sends the request again; others never do. */
    default boolean shouldRetry(TTResponse response, int retryCount) {
        return false;
    }

    default long getRetryDelay(int retryCount) {
        return 0L;
    }

    interface IChain {
        TTRequest getRequest();

        TTResponse process(TTRequest request);
    }
}
