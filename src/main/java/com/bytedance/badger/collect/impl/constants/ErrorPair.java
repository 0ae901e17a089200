/*
 * Each android.util.Pair holds a code as first and a message as second: -1 when a request failed,
 * -2 when no network api was set.
 */
package com.bytedance.badger.collect.impl.constants;

import android.util.Pair;

/** Error code and message pairs of failed collect-module requests. */
public final class ErrorPair {
    public static final Pair<Integer, String> ERROR_NETWORK_REQUEST = new Pair<>(-1, "network request failed");
    public static final Pair<Integer, String> ERROR_NET_NOT_IMPL = new Pair<>(-2, "network api not set");

    private ErrorPair() {
    }
}
